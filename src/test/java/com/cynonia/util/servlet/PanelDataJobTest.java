package com.cynonia.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;
import com.cynonia.innpark.struts.ajax.BoothPanelJobTest;

import java.sql.Timestamp;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

public class PanelDataJobTest {

    /** Polls /getPanelData.do (PanelThread publishes every 500 ms) until the answer holds every text wanted. */
    public static JSONObject poll(App.Browser b, String query, String... wanted) throws Exception {
        String text = "";
        for (int i = 0; i < 40; i++) {
            text = b.get("/getPanelData.do?" + query).text();
            boolean all = true;
            for (String w : wanted) {
                // Every wanted text must be present; when none is given, the first answer is
                // returned at once.
                all &= text.contains(w);
            }
            if (all) {
                return new JSONObject(text);
            }
            Thread.sleep(250);
        }
        // Reached after 40 tries 250 ms apart, about ten seconds plus request time; the error
        // carries the last answer.
        throw new AssertionError(query + " -> " + text);
    }

    @Test
    public void panelDataPublishesEveryKey() throws Exception {
        App.Browser booth = LoginJobTest.cajero("false");
        App.Browser monitor = new App.Browser("127.0.0.3");
        monitor.get("/dashboard/ocupation.do");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        App.sql("insert into lecturas_camaras (anpr_id, lec_fecha, lec_placa, lec_tipo, lec_info) values (1, ?1, 'PNL201', 5, 'Lista blanca')", now);
        App.sql("insert into anpr_lecturas (anpr_id, lec_fecha, lec_placa, lec_tipo_lista, lec_copiloto, lec_open, lec_tipo) values (1, ?1, 'PNL202', 0, 'COP202', 1, 0)", now);
        App.sql("insert into mensajes (msn_fecha, msn_contenido, per_id, msn_color) values (?1, 'Panel 203', 1, 2)", now);
        int vis = BoothPanelJobTest.visita("PNL204", now, null, null);
        App.sql("insert into objetos_visitas (vis_id, obj_tipo) values (?1, 1)", vis);
        // The open session of station 1: its id goes into the query, and its ses_caja value must
        // come back as session.
        Object[] ses = (Object[]) App.sql("select ses_id, ses_caja from sesiones where est_id = 1 and ses_hora_salida is null").get(0);
        // Built as raw JSON text, so poll also waits until the occupied count matches the
        // database.
        String ocupadas = "\"ocupadas\":\"" + BoothPanelJobTest.ocupadasZona1() + "\"";

        JSONObject d = poll(monitor, "lecturas=1&session=" + ses[0] + "&visitas=1&messages&ocupation=1&lprhik&lotes",
                "PNL201", "PNL202", "Panel 203", "PNL204", ocupadas);
        JSONObject lectura = d.getJSONArray("lecturas").getJSONObject(0);
        assertEquals("PNL201", lectura.getString("placa"));
        assertEquals("Lista blanca", lectura.getString("info"));
        assertEquals(ses[1], d.getString("session"));
        JSONObject visita = d.getJSONArray("visitas").getJSONObject(0);
        assertEquals("PNL204", visita.getString("placa"));
        assertEquals("in", visita.getString("tipo"));
        // The object row of type 1 is expected as a 1 in the second of eight slots.
        assertEquals("[0,1,0,0,0,0,0,0]", visita.getJSONArray("object").toString());
        JSONObject msg = d.getJSONArray("messages").getJSONObject(0);
        assertEquals("Panel 203", msg.getString("contenido"));
        assertEquals("Carlos Cajero", msg.getString("usuario"));
        assertEquals("Zona A", d.getJSONObject("ocupation").getString("NZ"));
        JSONObject hik = d.getJSONArray("lprhik").getJSONObject(0);
        assertEquals("PNL202", hik.getString("placa"));
        assertEquals("COP202", hik.getString("copiloto"));
        assertEquals("ANPR entrada Zona A", hik.getString("camera"));
        assertEquals("1", hik.getString("zonaIn"));
        assertEquals("Empresa Demo SAS", d.getJSONObject("lotes").getJSONObject("1").getString("name"));
        // -1 merges every camera's readings at the top level
        assertTrue(poll(monitor, "lecturas=-1", "PNL201").getJSONArray("1").length() > 0);
    }

    @Test
    public void kioskCodeAndViewLastTwoSeconds() throws Exception {
        App.Browser booth = LoginJobTest.cajero("false");
        // The kiosk sends the barcode Base64-encoded.
        new App.Browser("127.0.0.2").post("/asura/updateBarcode.do", "value", Base64.getEncoder().encodeToString("PNL205".getBytes()));
        App.sql("update estaciones_asura set asu_show_out = 'Vista 205', asu_pending_info = 1 where est_id = 2");
        // by the booth's IP, and by the kiosk's station id
        assertEquals("PNL205", poll(booth, "barcode=", "PNL205").getString("barcode"));
        assertEquals("PNL205", poll(booth, "barcode=2", "PNL205").getString("barcode"));
        assertEquals("Vista 205", poll(booth, "view=2", "Vista 205").getString("view"));
        Thread.sleep(3000);
        // After the 3 s wait, both barcode and view are expected to be gone, which leaves an empty
        // object.
        assertEquals("{}", booth.get("/getPanelData.do?barcode=&view=2").text());
        // Both pending flags of station 2 are expected cleared once the values have been served.
        assertEquals(false, App.sql("select asu_pendiente_barcode from estaciones_asura where est_id = 2").get(0));
        assertEquals(false, App.sql("select asu_pending_info from estaciones_asura where est_id = 2").get(0));
    }
}
