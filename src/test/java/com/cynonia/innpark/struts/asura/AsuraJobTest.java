/*
 * Runs the self-service kiosk flows by sending HTTP requests from station addresses and setting
 * camera, visit and kiosk rows directly by SQL. A plate read is simulated by writing a plate and a
 * read time to parkits camera 1. A read one second old is used, while one two minutes old is not.
 * Tests clear the read in finally, so later tests start without one. Results are checked in both
 * the JSON replies and the rows the actions changed.
 */
package com.cynonia.innpark.struts.asura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.dashboard.CobroSalidaJobTest;
import com.cynonia.innpark.struts.login.LoginJobTest;
import com.cynonia.util.servlet.PanelServlet;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The self-service kiosk (Asura, 127.0.0.2) through the running application. */
public class AsuraJobTest {

    /**
     * The kiosk's address. Its station row is est_id 2 in the queries below.
     */
    private static final String KIOSK = "127.0.0.2";

    /**
     * Gives local time the given milliseconds ago as yyyy-MM-ddTHH:mm:ss.SSS. For example,
     * stamp(300000) is five minutes before now.
     */
    private static String stamp(long millisAgo) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - millisAgo)).replace(" ", "T");
    }

    private static void readPlate(String placa, long millisAgo) throws Exception {
        // Sets camera 1's plate and read time and lowers its open flag. A null plate with stamp(0)
        // clears the read.
        App.sql("update parkits set cam_placa_leida=?1, cam_latest_modified=?2, cam_pendiente_to_open=0 where cam_id=1", placa, stamp(millisAgo));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes());
    }

    /**
     * Appends NUL characters up to len. A string already that long is returned unchanged.
     */
    private static String pad(String s, int len) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < len) {
            b.append('\0');
        }
        return b.toString();
    }

    @Test
    public void kioskPageOnlyTheAsuraPaths() throws Exception {
        App.Browser kiosk = new App.Browser(KIOSK);
        App.Response r = kiosk.get("/");
        assertEquals(200, r.status);
        assertTrue(r.text().contains("Tomar tiquete"));
        assertTrue(r.text().contains("/asura/registro/saveVehiculo.do"));
        // Any other path, the plate-read one too, gives the kiosk page back.
        assertTrue(kiosk.get("/asura/placaLeida.do").text().contains("Tomar tiquete"));
    }

    @Test
    public void selfServiceEntryWithTheReadPlate() throws Exception {
        // Deleting the file first means the later size check shows this request wrote it.
        new File("target/127002.png").delete();
        readPlate("ASU111", 1000);
        try {
            App.Response r = new App.Browser(KIOSK).post("/asura/registro/saveVehiculo.do", "idConvenio", "0", "idEmpresa", "0");
            JSONObject json = new JSONObject(r.text());
            assertTrue(r.text(), json.has("ok"));
            // The image is a data URL. Stripping its prefix and decoding must give bytes starting
            // FF D8, the JPEG start marker.
            byte[] jpeg = Base64.getDecoder().decode(json.getString("img").substring("data:image/jpeg;base64,".length()));
            assertEquals((byte) 0xFF, jpeg[0]);
            assertEquals((byte) 0xD8, jpeg[1]);
            assertTrue(new File("target/127002.png").length() > 0);
            List<?> rows = App.sql("select v.vis_id, v.vis_valid_ocr_in from visitas v join vehiculos h on v.vehi_id=h.vehi_id where h.vehi_placa='ASU111' and v.est_id_in=2");
            assertEquals(1, rows.size());
            // The visit entered at station 2 is marked as having a valid OCR plate, and camera 1
            // is flagged to open.
            assertEquals(Boolean.TRUE, ((Object[]) rows.get(0))[1]);
            assertEquals(Boolean.TRUE, App.sql("select cam_pendiente_to_open from parkits where cam_id=1").get(0));
            // The same plate read again while it is still inside.
            String again = new App.Browser(KIOSK).post("/asura/registro/saveVehiculo.do", "idConvenio", "0").text();
            assertTrue(again, again.contains("ASU111 ya posee registro de ingreso"));
        } finally {
            // Clears the read so that later tests do not pick up ASU111.
            readPlate(null, 0);
        }
    }

    @Test
    public void entryWithoutAFreshReadGetsNoPlate() throws Exception {
        // A two-minute-old read is not used, so the visit gets a vehicle with an empty plate.
        readPlate("ASU333", 120000);
        try {
            List<?> before = App.sql("select count(*) from vehiculos where vehi_placa=''");
            JSONObject json = new JSONObject(new App.Browser(KIOSK).post("/asura/registro/saveVehiculo.do", "idConvenio", "0").text());
            assertTrue(json.toString(), json.has("ok"));
            assertEquals(0, App.sql("select vehi_id from vehiculos where vehi_placa='ASU333'").size());
            // Exactly one more empty-plate vehicle exists after the request.
            assertEquals(((Number) before.get(0)).intValue() + 1, ((Number) App.sql("select count(*) from vehiculos where vehi_placa=''").get(0)).intValue());
            // The booth finds that visit by its id and gives it the plate: it is kept.
            Object visita = App.sql("select max(v.vis_id) from visitas v join vehiculos h on v.vehi_id=h.vehi_id where h.vehi_placa=''").get(0);
            LoginJobTest.cajero("false").post("/dashboard/findVehi.do", "idVisita", visita.toString(), "placa", "ASU335");
            assertEquals(visita, App.sql("select v.vis_id from visitas v join vehiculos h on v.vehi_id=h.vehi_id where h.vehi_placa='ASU335'").get(0));
            // A plate typed at the kiosk is used when the camera has no fresh read.
            assertTrue(new App.Browser(KIOSK).post("/asura/registro/saveVehiculo.do", "nroPlaca2", "asu334", "idConvenio", "0").text().contains("ok"));
            // The plate was typed in lowercase and is stored in uppercase, with its visit still
            // open.
            assertEquals(1, App.sql("select v.vis_id from visitas v join vehiculos h on v.vehi_id=h.vehi_id where h.vehi_placa='ASU334' and v.vis_fecha_out is null").size());
        } finally {
            readPlate(null, 0);
        }
    }

    @Test
    public void scannedCardIsDecoded() throws Exception {
        // Builds a fixed-width card, where each pad moves the next field to its offset. The
        // document starts at 17, the surnames at 30 (NUL-separated), the names at 76 and the plate
        // at 204. The whole card is then padded to 289 characters.
        String card = pad(pad(pad(pad("0123456789ABCDEFG", 17) + "1234567890", 30) + "PEREZ\0\0GOMEZ", 76) + "ANA MARIA", 204) + "KBC123";
        App.Browser kiosk = new App.Browser(KIOSK);
        kiosk.post("/asura/updateBarcode.do", "value", b64(pad(card, 289)));
        // The kiosk stores the Base64 value as sent.
        assertEquals(b64(pad(card, 289)), App.sql("select asu_barcode from estaciones_asura where est_id=2").get(0));
        JSONObject json = new JSONObject(kiosk.post("/asura/findCardInfo.do").text());
        assertEquals("1234567890", json.getString("documento"));
        assertEquals("PEREZ GOMEZ", json.getString("apellidos"));
        assertEquals("ANA MARIA", json.getString("nombres"));
        assertEquals("KBC123", json.getString("placa"));
        // Reading the card clears the kiosk's pending-barcode flag.
        assertEquals(Boolean.FALSE, App.sql("select asu_pendiente_barcode from estaciones_asura where est_id=2").get(0));
        // A code that is not a card gives nothing back.
        kiosk.post("/asura/updateBarcode.do", "value", b64("*0000ABCD"));
        assertEquals("{}", kiosk.post("/asura/findCardInfo.do").text());
    }

    /** Polls the display as the kiosk page does, until the panel thread has published the scan. */
    private static String display(App.Browser kiosk) throws Exception {
        // Tries up to 15 times, 100 ms apart (about 1.5 s), and stops at the first non-empty
        // answer. An empty result means nothing was published in that time.
        String t = "";
        for (int i = 0; i < 15 && t.isEmpty(); i++) {
            Thread.sleep(100);
            t = kiosk.get("/asura/findInfo/display.do").text();
        }
        return t;
    }

    @Test
    public void displayShowsWhatTheBoothPriced() throws Exception {
        App.Browser kiosk = new App.Browser(KIOSK);
        kiosk.get("/");
        // A view left published by an earlier test would be shown (and its flag cleared) first.
        App.sql("update estaciones_asura set asu_pending_info=0 where est_id=2");
        // Waits up to 3 s, in 100 ms steps, while the panel still holds a view for station 2.
        for (int i = 0; i < 30 && ((JSONObject) PanelServlet.proccessData("views", null)).has("2"); i++) {
            Thread.sleep(100);
        }
        // The booth reads for this kiosk (asu_barcode_reader): its price goes to the kiosk's display.
        App.Browser booth = LoginJobTest.cajero("false");
        CobroSalidaJobTest.entrada(booth, "ASU666", 30);
        booth.post("/dashboard/findVehi.do", "placa", "ASU666");
        JSONObject shown = new JSONObject(display(kiosk));
        assertEquals("ASU666", shown.getString("nroPlaca"));
        assertEquals("1000", shown.getString("totalPagar"));
        // Showing the view clears the kiosk's pending-info flag.
        assertEquals(Boolean.FALSE, App.sql("select asu_pending_info from estaciones_asura where est_id=2").get(0));
    }

    @Test
    public void exitTicketCheckOpensTheExit() throws Exception {
        readPlate("ASU222", 1000);
        String visitas = "select v.vis_id from visitas v join vehiculos h on v.vehi_id=h.vehi_id where h.vehi_placa='ASU222'";
        try {
            assertTrue(new App.Browser(KIOSK).post("/asura/registro/saveVehiculo.do", "idConvenio", "0").text().contains("ok"));
            App.Browser kiosk = new App.Browser("127.0.0.4");
            // Clears the entry read so that it cannot affect the exit checks.
            readPlate(null, 0);
            // Still inside: no exit yet.
            kiosk.post("/asura/updateBarcode.do", "value", b64("ASU222"));
            // Display codes here: 1 means still inside or past the grace time, 0 means the exit
            // opened, and 2 means used or unknown.
            assertEquals("1", display(kiosk));
            // Paid 5 minutes ago, within MINUTO_GRACIA (10): the exit barrier is flagged to open.
            App.sql("update visitas set vis_fecha_out=?1, est_id_out=1 where vehi_id=(select vehi_id from vehiculos where vehi_placa='ASU222')", stamp(300000));
            kiosk.post("/asura/updateBarcode.do", "value", b64("ASU222"));
            assertEquals("0", display(kiosk));
            assertEquals(Boolean.TRUE, App.sql("select cam_pendiente_to_open from parkits where cam_id=3").get(0));
            // The barrier time is recorded on the visit.
            assertEquals(1, App.sql(visitas + " and vis_fecha_barrera is not null").size());
            assertEquals(Boolean.FALSE, App.sql("select asu_pendiente_barcode from estaciones_asura where est_id=4").get(0));
            // The same ticket again, or an unknown one, gives 2.
            kiosk.post("/asura/updateBarcode.do", "value", b64("ASU222"));
            assertEquals("2", display(kiosk));
            // Paid 30 minutes ago: past the grace time, the barrier stays shut and a new stay starts.
            App.sql("update parkits set cam_pendiente_to_open=0 where cam_id=3");
            App.sql("update visitas set vis_fecha_out=?1, vis_fecha_barrera=null where vehi_id=(select vehi_id from vehiculos where vehi_placa='ASU222')", stamp(1800000));
            kiosk.post("/asura/updateBarcode.do", "value", b64("ASU222"));
            assertEquals("1", display(kiosk));
            assertEquals(Boolean.FALSE, App.sql("select cam_pendiente_to_open from parkits where cam_id=3").get(0));
            // The new stay starts at the old exit time, and a second zone movement is written for
            // the plate.
            assertEquals(1, App.sql(visitas + " and vis_fecha_out is null and vis_fecha_in=?1", App.sql("select vis_fecha_out from visitas v join vehiculos h on v.vehi_id=h.vehi_id where h.vehi_placa='ASU222' and vis_fecha_out is not null").get(0)).size());
            assertEquals(2, App.sql("select m.movi_id from movimientos_zonas m join vehiculos h on m.vehi_id=h.vehi_id where h.vehi_placa='ASU222'").size());
        } finally {
            // Lowers the barrier flag even when an assert failed, so that other tests find camera
            // 3 down.
            App.sql("update parkits set cam_pendiente_to_open=0 where cam_id=3");
            readPlate(null, 0);
        }
    }

    @Test
    public void plateJustReadReachedFromALoggedInBooth() throws Exception {
        App.Browser booth = LoginJobTest.cajero("false");
        // Parkit 2 is the booth's entry camera.
        booth.post("/panel/savePlaca.do", "placa", "ASU444", "id", "2");
        assertEquals("ASU444", new JSONObject(booth.get("/asura/placaLeida.do").text()).getString("placa"));
        // Aging that read to two minutes makes placaLeida return an empty plate.
        App.sql("update parkits set cam_latest_modified=?1 where cam_id=2", stamp(120000));
        assertEquals("", new JSONObject(booth.get("/asura/placaLeida.do").text()).getString("placa"));
    }
}
