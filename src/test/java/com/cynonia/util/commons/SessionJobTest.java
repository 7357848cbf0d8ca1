package com.cynonia.util.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.MpopAgent;

public class SessionJobTest {

    @Test
    public void stationGate() throws Exception {
        assertTrue(new App.Browser("127.0.0.9").get("/").text().contains("no est&aacute; registrado como estaci"));
        App.Browser booth = new App.Browser("127.0.0.1");
        assertTrue(booth.get("/").text().contains("name=\"clave\""));
        assertTrue(booth.get("/dashboard/inicio.do").text().contains("No hay una sesi"));
        assertTrue(booth.get("/InitPages/noMenuPage.jsp?content=noAccess").text().contains("No tiene acceso"));
    }

    /** The cashier registers a cancelled charge, closes the shift (banco) and the closing slip goes to the booth's MPOP. */
    @Test
    public void endOfShiftPrintsTheClosingSlip() throws Exception {
        LoginJobTest.cashier("cierre5a", "Ana", true);
        MpopAgent mpop = MpopAgent.start("127.0.0.1", 0, "/dev/null");
        Object port = App.sql("select par_valor from parametros where par_nombre = 'SOCKET_PORT'").get(0);
        App.sql("update parametros set par_valor = ?1 where par_nombre = 'SOCKET_PORT'", "" + mpop.getPort());
        try {
            App.Browser booth = new App.Browser("127.0.0.1");
            booth.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "false");
            Object shift = LoginJobTest.openShift(1)[0];
            assertTrue(booth.get("/dashboard/cancelacion.do").text().contains("Resultado"));
            assertTrue(booth.post("/dashboard/cerrarCaja.do", "banco", "1.000").text().contains("Turno cerrado"));
            Object[] row = (Object[]) App.sql("select ses_hora_salida, ses_cancelaciones, ses_banco from sesiones where ses_id = ?1", shift).get(0);
            assertNotNull(row[0]);
            assertEquals(1, ((Number) row[1]).intValue());
            assertEquals("0", row[2]);
            assertEquals(1, mpop.jobs.size());
            assertTrue(mpop.jobs.get(0), mpop.jobs.get(0).contains("CIERRE DE CAJA") && mpop.jobs.get(0).contains("CAJERO \tAna Prueba"));
            assertTrue(booth.get("/dashboard/inicio.do").text().contains("No hay una sesi"));
        } finally {
            App.sql("update parametros set par_valor = ?1 where par_nombre = 'SOCKET_PORT'", port);
            mpop.close();
        }
    }

    /** A new cashier in the same browser ends the shift: PDF slip (no MPOP), MPOP slip, or none when logged in from Android. */
    @Test
    public void cashierChangeClosesTheShift() throws Exception {
        LoginJobTest.cashier("cierre5a", "Ana", true);
        LoginJobTest.cashier("cierre5b", "Beto", true);
        MpopAgent mpop = MpopAgent.start("127.0.0.1", 0, "/dev/null");
        Object port = App.sql("select par_valor from parametros where par_nombre = 'SOCKET_PORT'").get(0);
        App.sql("update parametros set par_valor = ?1 where par_nombre = 'SOCKET_PORT'", "" + mpop.getPort());
        try {
            // The monitor station (no MPOP): monitoreo page, then the slip as a PDF in OUT_FILES.
            File pdf = new File(App.sql("select par_valor from parametros where par_nombre = 'OUT_FILES'").get(0) + "/127003.pdf");
            pdf.delete();
            App.Browser monitor = new App.Browser("127.0.0.3");
            assertTrue(monitor.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "false").text().contains("Ocupaci"));
            Object shift = LoginJobTest.openShift(3)[0];
            monitor.post("/login.do", "usuario", "cierre5b", "clave", "cierre5b123", "android", "false");
            assertNotNull(((Object[]) App.sql("select ses_hora_salida, ses_id from sesiones where ses_id = ?1", shift).get(0))[0]);
            assertNotEquals(shift, LoginJobTest.openShift(3)[0]);
            assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
            // The booth from Android: the shift closes with no slip; then from the browser: slip to the MPOP.
            App.Browser booth = new App.Browser("127.0.0.1");
            booth.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "true");
            shift = LoginJobTest.openShift(1)[0];
            assertTrue(booth.post("/login.do", "usuario", "cierre5b", "clave", "cierre5b123", "android", "false").text().contains("nroPlaca2"));
            assertNotNull(((Object[]) App.sql("select ses_hora_salida, ses_id from sesiones where ses_id = ?1", shift).get(0))[0]);
            assertTrue(mpop.jobs.isEmpty());
            booth.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "false");
            assertTrue(String.join("", mpop.jobs).contains("CAJERO \tBeto Prueba"));
            assertTrue(booth.get("/dashboard/inicio.do").text().contains("nroPlaca2"));
        } finally {
            App.sql("update parametros set par_valor = ?1 where par_nombre = 'SOCKET_PORT'", port);
            mpop.close();
        }
    }
}
