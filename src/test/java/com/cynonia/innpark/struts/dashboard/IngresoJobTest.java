/*
 * Covers the booth's entry side: the dashboard page and plate/company lookups, saving an entry
 * through saveVehi.do, and the barrier pulse. Before each test, standIns starts a camera server
 * and an MPOP agent with port 0 and reads their real ports back. It then points every camera row,
 * ANPR 1 and SOCKET_PORT at them. After each test, restore writes fixed addresses back and closes
 * both, so the contacts and jobs a test inspects come from that test alone.
 */
package com.cynonia.innpark.struts.dashboard;

import static com.cynonia.innpark.struts.login.LoginJobTest.cajero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.beans.Camara;

import java.io.File;
import java.util.List;

import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.CameraServer;
import stubs.MpopAgent;

// The booth's entry form, saving an entry (ticket to MPOP, camera photos), the barrier contact.
public class IngresoJobTest {

    /**
     * Records the barrier contact requests in contactos and serves the photos stored with an
     * entry.
     */
    private CameraServer cams;
    /**
     * Collects the print jobs sent to SOCKET_PORT in jobs.
     */
    private MpopAgent mpop;

    @Before
    public void standIns() throws Exception {
        cams = CameraServer.start(0);
        mpop = MpopAgent.start("127.0.0.1", 0, null);
        point("127.0.0.1:" + cams.getPort(), cams.getPort(), mpop.getPort());
    }

    @After
    public void restore() throws Exception {
        point("127.0.0.1:8091", 8091, 9100);
        cams.close();
        mpop.close();
    }

    /**
     * Updates cam_ip on every camera row, since the update has no where clause, then the ANPR 1
     * port and SOCKET_PORT as text. It evicts Camara entities from the INNCPU factory's cache so
     * cached rows with the old address are dropped.
     */
    private static void point(String camIp, int anprPort, int mpopPort) throws Exception {
        App.sql("update camaras set cam_ip = ?1", camIp);
        App.sql("update anpr set anpr_port = ?1 where anpr_id = 1", anprPort);
        App.sql("update parametros set par_valor = ?1 where par_nombre = 'SOCKET_PORT'", String.valueOf(mpopPort));
        Persistence.createEntityManagerFactory("INNCPU").getCache().evict(Camara.class);
    }

    /**
     * Posts an entry with an empty fechaIngreso, zone 1 and observation "obs " plus the plate.
     * objeto is an eight-slot flag list, and tempEmpresa is a company id or "0".
     */
    static App.Response save(App.Browser b, String placa, String objeto, String tempEmpresa) throws Exception {
        return b.post("/dashboard/saveVehi.do", "nroPlaca2", placa, "color", "2", "objeto", objeto, "tempEmpresa", tempEmpresa,
                "fechaIngreso", "", "observation", "obs " + placa, "idZona", "1", "idEmpresa", "0");
    }

    /**
     * Returns every visit of the plate, open or closed.
     */
    static List<?> visitas(String placa) throws Exception {
        return App.sql("select v.vis_id from visitas v join vehiculos h on h.vehi_id = v.vehi_id where h.vehi_placa = ?1", placa);
    }

    @Test
    public void entryFormPrefillsPlateAndFindsCompanies() throws Exception {
        // Company 601, its person and vehicle JSF601 (colour 4) are seeded with a no_deseados row
        // in state 1. findPlaca must then report the company, the person and the warning text.
        App.sql("insert into empresas (empr_id, empr_nit, empr_nombre, empr_email, empr_tetris) values (601, '900606060', 'Transportes Seis SAS', 'seis@t.local', 0)");
        App.sql("insert into personas (per_nombres, per_apellidos, per_tipo_dcto, per_nro_dcto, empr_id) values ('Sara', 'Seis', 11, '6060606061', 601)");
        Object per = App.sql("select per_id from personas where per_nro_dcto = '6060606061'").get(0);
        App.sql("insert into vehiculos (vehi_placa, vehi_color, per_id, vehi_has_lote, empr_temp) values ('JSF601', 4, ?1, 0, 0)", per);
        App.sql("insert into no_deseados (per_id, nod_observacion, nod_estado) values (?1, 'No dejar ingresar', 1)", per);
        App.Browser b = cajero("false");

        String page = b.get("/dashboard/inicio.do").text();
        assertTrue(page, page.contains("name=\"idZona\" value=\"1\">Zona A"));
        assertTrue(page, page.contains("<option value=\"4\">Rojo</option>"));

        String json = b.post("/dashboard/findPlaca.do", "placa", "jsf601").text();
        // "in" is "true" here, where JSF601 has no open visit.
        // ticketLessAndroidAndPlateAlreadyInside sees "false" once the plate is inside.
        assertTrue(json, json.contains("\"color\":\"4\"") && json.contains("\"in\":\"true\"") && json.contains("\"nodes\":\"No dejar ingresar\"")
                && json.contains("\"empresa\":\"Transportes Seis SAS\"") && json.contains("\"persona\":\"Sara Seis\""));

        String empresas = b.post("/ajax/findEmpresas.do", "term", "seis").text();
        // The term matches by company name; each hit is labelled "name, nit, email" with the
        // company id as value.
        assertTrue(empresas, empresas.contains("\"label\":\"Transportes Seis SAS, 900606060, seis@t.local\"") && empresas.contains("\"value\":601"));
    }

    @Test
    public void savingAnEntryStoresTheVisitPhotosAndPrintsTheTicket() throws Exception {
        App.sql("insert into empresas (empr_id, empr_nit, empr_nombre, empr_tetris) values (602, '900616161', 'Lote Seis SAS', 0)");
        // Company 602 gets a lot of 3 in zone 1 with none used, so the saved entry must raise
        // cont_l to 1.
        App.sql("insert into empresas_zonas (empr_id, zona_id, quant_l, cont_l) values (602, 1, 3, 0)");
        File pdf = new File("target/127001.pdf");
        pdf.delete();
        App.Browser b = cajero("false");

        // The objeto flags are set at positions 1 and 7, which come back as object types [1, 7].
        // The lower-case plate is stored upper-case.
        App.Response r = save(b, "jsg602", "[0,1,0,0,0,0,0,1]", "602");
        assertTrue(r.text(), r.text().contains("Impresi") && r.text().contains("JSG602"));

        List<?> vis = visitas("JSG602");
        assertEquals(1, vis.size());
        assertEquals(1, App.sql("select movi_id from movimientos_zonas m join vehiculos h on h.vehi_id = m.vehi_id where h.vehi_placa = 'JSG602' and m.zona_id = 1 and m.movi_ip_in = '127.0.0.1'").size());
        assertEquals("[1, 7]", App.sql("select obj_tipo from objetos_visitas where vis_id = ?1 order by obj_tipo", vis.get(0)).toString());
        // All three inventory photo columns must hold a real JPEG: more than 1000 bytes, starting
        // with the 0xFF 0xD8 marker.
        Object[] inv = (Object[]) App.sql("select i.inv_derecha_trasera, i.inv_izquierda_delantera, i.inv_pedestal from inventarios_vehiculos i join vehiculos h on h.vehi_id = i.vehi_id where h.vehi_placa = 'JSG602'").get(0);
        for (Object foto : inv) {
            assertTrue(((byte[]) foto).length > 1000 && ((byte[]) foto)[0] == (byte) 0xFF && ((byte[]) foto)[1] == (byte) 0xD8);
        }
        assertEquals("1", App.sql("select cont_l from empresas_zonas where empr_id = 602").get(0).toString());
        assertTrue(pdf.length() > 0);
        assertEquals(1, mpop.jobs.size());
        assertTrue(mpop.jobs.get(0).contains("JSG602") && mpop.jobs.get(0).contains("RECIBO DE INGRESO"));
    }

    @Test
    public void savingAnEntryPulsesTheZoneBarrier() throws Exception {
        App.Browser b = cajero("false");
        assertTrue(save(b, "JSH603", "", "0").text().contains("JSH603"));
        // The contacts arrive after the response, so the test polls up to 50 times 100 ms, about 5
        // s, for the high and the low request.
        for (int i = 0; i < 50 && cams.contactos.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, cams.contactos.size());
        // The barrier gets a PUT on output 1 set high, then a second request set low: one pulse.
        assertTrue(cams.contactos.get(0).startsWith("PUT /ISAPI/System/IO/outputs/1/trigger ") && cams.contactos.get(0).contains(">high<"));
        assertTrue(cams.contactos.get(1).contains(">low<"));
    }

    @Test
    public void ticketLessAndroidAndPlateAlreadyInside() throws Exception {
        App.Browser b = cajero("false");
        // TICKET_LESS is switched on only inside this try and reset to 0 in finally, even when an
        // assertion fails.
        App.sql("update system_conf set sys_enable = 1 where sys_name = 'TICKET_LESS'");
        try {
            String page = save(b, "JSI604", "", "0").text();
            assertFalse(page, page.contains("Impresi"));
            assertEquals(1, visitas("JSI604").size());
            assertEquals(0, mpop.jobs.size());
        } finally {
            App.sql("update system_conf set sys_enable = 0 where sys_name = 'TICKET_LESS'");
        }

        // Saving the same plate again, in lower case, is refused, and the visit count stays at
        // one.
        String again = save(b, "jsi604", "", "0").text();
        assertTrue(again, again.contains("El vehiculo de placa JSI604 ya posee registro de ingreso."));
        assertEquals(1, visitas("JSI604").size());
        assertTrue(b.post("/dashboard/findPlaca.do", "placa", "JSI604").text().contains("\"in\":\"false\""));
        assertTrue(b.post("/dashboard/findPlaca.do", "placa", "jsi604").text().contains("\"in\":\"false\""));

        App.Browser android = cajero("true");
        String page = save(android, "JSJ605", "", "0").text();
        // The Android booth gets the print data as JSON with the plate as code, and nothing goes
        // to MPOP.
        assertTrue(page, page.contains("Impresi&oacute;n (Android)") && page.contains("\"code\":\"JSJ605\""));
        assertEquals(0, mpop.jobs.size());
    }
}
