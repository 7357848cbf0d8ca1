package com.cynonia.innpark.struts.ajax;

import static com.cynonia.innpark.struts.login.LoginJobTest.cajero;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;

import java.sql.Timestamp;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BoothPanelJobTest {

    /** A visit of a new vehicle in zone 1 (with its zone movement), as the booth writes it; gives vis_id. */
    public static int visita(String placa, Timestamp in, Timestamp out, String tarifa) throws Exception {
        App.sql("insert into vehiculos (vehi_placa, vehi_has_lote, empr_temp) values (?1, 0, 0)", placa);
        Object vehi = App.sql("select vehi_id from vehiculos where vehi_placa = ?1", placa).get(0);
        App.sql("insert into visitas (vis_fecha_in, vis_fecha_out, vis_latest_modification, vehi_id, est_id_in, est_id_out, vis_tarifa) "
                + "values (?1, ?2, ?3, ?4, 1, ?5, ?6)", in, out, out != null ? out : in, vehi, out != null ? 1 : null, tarifa);
        App.sql("insert into movimientos_zonas (movi_fecha_in, movi_fecha_out, vehi_id, zona_id) values (?1, ?2, ?3, 1)", in, out, vehi);
        return ((Number) App.sql("select vis_id from visitas where vehi_id = ?1", vehi).get(0)).intValue();
    }

    public static int ocupadasZona1() throws Exception {
        return ((Number) App.sql("select count(*) from movimientos_zonas where movi_fecha_out is null and zona_id = 1").get(0)).intValue();
    }

    @Test
    public void boothPanelShowsMovementsScannedCodeZonesAndVisit() throws Exception {
        App.Browser booth = cajero("false");
        int vis = visita("PNL101", new Timestamp(System.currentTimeMillis() - 600000), null, null);
        App.sql("insert into objetos_visitas (vis_id, obj_tipo) values (?1, 3)", vis);
        App.sql("insert into inventarios_vehiculos (vehi_id, inv_fecha, inv_pedestal) select vehi_id, vis_fecha_in, ?2 from visitas where vis_id = ?1",
                vis, new byte[]{1, 2, 3});
        // the kiosk reads a ticket code; the booth reading from it (asu_barcode_reader) gets it on its next poll
        new App.Browser("127.0.0.2").post("/asura/updateBarcode.do", "value", Base64.getEncoder().encodeToString("PNL101".getBytes()));
        JSONObject panel = new JSONObject(booth.get("/ajax/updatePanel.do?idZona=1&placa=pnl10").text());
        assertEquals("PNL101", panel.getString("barcode"));
        assertEquals(false, App.sql("select asu_pendiente_barcode from estaciones_asura where est_id = 2").get(0));
        Object caja = App.sql("select ses_caja from sesiones where est_id = 1 and ses_hora_salida is null").get(0);
        assertEquals(caja, panel.getString("caja"));
        JSONArray array = panel.getJSONArray("array");
        assertEquals(1, array.length());
        assertEquals("PNL101", array.getJSONObject(0).getString("placa"));
        assertEquals("in", array.getJSONObject(0).getString("tipo"));
        assertEquals("[0,0,0,1,0,0,0,0]", array.getJSONObject(0).getJSONArray("object").toString());

        JSONObject zona = new JSONArray(booth.get("/ajax/updateZonas.do?idZona=1").text()).getJSONObject(0);
        assertEquals("Zona A", zona.getString("NZ"));
        assertEquals(Integer.toString(ocupadasZona1()), zona.getJSONObject("D0").getString("ocupadas"));

        JSONObject info = new JSONObject(booth.get("/ajax/visitaInfo.do?visId=" + vis).text());
        assertEquals("PNL101", info.getString("placa"));
        assertEquals("", info.getString("fechaSalida"));
        assertEquals("data:image/jpeg;base64,AQID", info.getString("fotoP"));
    }

    @Test
    public void mpopStickerRead() throws Exception {
        App.Browser booth = cajero("false");
        // the booth's MPOP read a sticker (STX + id in hex): answered with its agreement, then cleared
        App.sql("insert into stickers (st_id, con_id, st_en_uso, st_tipo) values (9901, 1, 0, 'A')");
        App.sql("update estaciones set est_mpop_read = ?1, est_latest_modified = ?2 where est_id = 1",
                Base64.getEncoder().encodeToString("\u000226AD".getBytes()), new Timestamp(System.currentTimeMillis()));
        JSONObject panel = new JSONObject(booth.get("/ajax/updatePanel.do?placa=NOHAY9").text());
        assertTrue(panel.getString("barcode").startsWith("[9901,1,"));
        assertEquals("", App.sql("select est_mpop_read from estaciones where est_id = 1").get(0));
    }
}
