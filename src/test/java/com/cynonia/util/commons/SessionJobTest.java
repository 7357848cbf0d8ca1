/*
 * Covers station and shift handling around login and logout. A client that is not a registered
 * station is turned away, and closing a shift or changing cashier ends the open session and
 * produces a closing slip. The last monitor session leaving turns off the panel thread's
 * monitoring flag. Before each test a new stub print agent is started and its port written into
 * SOCKET_PORT, with the old value restored afterwards. Each test therefore starts with an empty
 * job list, which the exact job counts rely on.
 */
package com.cynonia.util.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;
import com.cynonia.util.servlet.PanelServlet;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.MpopAgent;

public class SessionJobTest {

    MpopAgent mpop;
    Object port;

    @Before
    public void start() throws Exception {
        mpop = MpopAgent.start("127.0.0.1", 0, "/dev/null");
        port = LoginJobTest.parametro("SOCKET_PORT", "" + mpop.getPort());
    }

    @After
    public void restore() throws Exception {
        LoginJobTest.parametro("SOCKET_PORT", port);
        mpop.close();
    }

    @Test
    public void stationGate() throws Exception {
        // An unregistered client address gets the warning page, while the booth gets the login
        // form and, with no open shift, the no-session notice.
        assertTrue(new App.Browser("127.0.0.9").get("/").text().contains("no est&aacute; registrado como estaci"));
        App.Browser booth = new App.Browser("127.0.0.1");
        assertTrue(booth.get("/").text().contains("name=\"clave\""));
        assertTrue(booth.get("/dashboard/inicio.do").text().contains("No hay una sesi"));
    }

    /** A cancelled charge, then the shift closed (banco): the closing slip goes to the booth's MPOP. */
    @Test
    public void endOfShiftPrintsTheClosingSlip() throws Exception {
        LoginJobTest.cashier("cierre5a", "Ana", true);
        App.Browser booth = new App.Browser("127.0.0.1");
        booth.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "false");
        // The first element of the open session row is its id, kept so that the same row can be
        // read back after closing.
        Object shift = LoginJobTest.openShift(1)[0];
        assertTrue(booth.get("/dashboard/cancelacion.do").text().contains("Resultado"));
        assertTrue(booth.post("/dashboard/cerrarCaja.do", "banco", "1.000").text().contains("Turno cerrado"));
        Object[] row = (Object[]) App.sql("select ses_hora_salida, ses_cancelaciones, ses_banco from sesiones where ses_id = ?1", shift).get(0);
        assertNotNull(row[0]);
        // The single cancellation request above is counted on the session.
        assertEquals(1, ((Number) row[1]).intValue());
        assertEquals("0", row[2]);
        // Exactly one print job is expected, the closing slip that names the cashier.
        assertEquals(1, mpop.jobs.size());
        assertTrue(mpop.jobs.get(0), mpop.jobs.get(0).contains("CIERRE DE CAJA") && mpop.jobs.get(0).contains("CAJERO \tAna Prueba"));
        assertTrue(booth.get("/dashboard/inicio.do").text().contains("No hay una sesi"));
    }

    /** The last monitor screen leaving turns the panel thread's camera readings off. */
    @Test
    public void lastMonitorLeavingStopsTheReadings() throws Exception {
        App.port();
        // Saves the static monitor counter and both panel thread flags, then zeroes the counter so
        // one session opening and ending makes it the last monitor; finally restores all three for
        // other tests.
        byte count = SessionListener.CONT_PARKIT_INTERFACES;
        boolean monitor = PanelServlet.THREAD.monitor, pause = PanelServlet.THREAD.pause;
        SessionListener.CONT_PARKIT_INTERFACES = 0;
        try {
            App.Browser screen = new App.Browser("127.0.0.3");
            screen.get("/dashboard/ocupation.do");
            assertTrue(PanelServlet.THREAD.monitor);
            screen.post("/login.do", "usuario", "cajero", "clave", "otra", "android", "false"); // a failed login ends the session
            assertFalse(PanelServlet.THREAD.monitor);
        } finally {
            SessionListener.CONT_PARKIT_INTERFACES = count;
            PanelServlet.THREAD.monitor = monitor;
            PanelServlet.THREAD.pause = pause;
        }
    }

    static Object salida(Object shift) throws Exception {
        return App.sql("select ses_hora_salida from sesiones where ses_id = ?1", shift).get(0);
    }

    /** A new cashier in the same browser ends the shift: PDF slip (no MPOP), none from Android, else the old cashier's slip to the MPOP. */
    @Test
    public void cashierChangeClosesTheShift() throws Exception {
        LoginJobTest.cashier("cierre5a", "Ana", true);
        LoginJobTest.cashier("cierre5b", "Beto", true);
        // The monitor station's slip path comes from the OUT_FILES parameter, and deleting the
        // file first proves that this cashier change writes it.
        File pdf = new File(App.sql("select par_valor from parametros where par_nombre = 'OUT_FILES'").get(0) + "/127003.pdf");
        pdf.delete();
        App.Browser monitor = new App.Browser("127.0.0.3");
        monitor.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "false");
        Object shift = LoginJobTest.openShift(3)[0];
        // A login by another user in the same browser closes the first shift and opens a new one.
        monitor.post("/login.do", "usuario", "cierre5b", "clave", "cierre5b123", "android", "false");
        assertNotNull(salida(shift));
        assertNotEquals(shift, LoginJobTest.openShift(3)[0]);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        App.Browser booth = new App.Browser("127.0.0.1");
        // The shift is opened with android true, so closing it on the next login must print
        // nothing, as the empty job list checks.
        booth.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "true");
        shift = LoginJobTest.openShift(1)[0];
        booth.post("/login.do", "usuario", "cierre5b", "clave", "cierre5b123", "android", "false");
        assertNotNull(salida(shift));
        assertTrue(mpop.jobs.isEmpty());
        // Logging back in as the first cashier closes the second cashier's shift, and that slip
        // goes to the agent; the dashboard then shows the plate entry form of an open shift.
        booth.post("/login.do", "usuario", "cierre5a", "clave", "cierre5a123", "android", "false");
        assertTrue(String.join("", mpop.jobs).contains("CAJERO \tBeto Prueba"));
        assertTrue(booth.get("/dashboard/inicio.do").text().contains("nroPlaca2"));
    }
}
