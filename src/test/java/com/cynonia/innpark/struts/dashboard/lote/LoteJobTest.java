/*
 * Runs its tests against one setup made once by companyVehicleInside: a logged-in booth browser
 * and the entry time of JOB801, kept in static fields. The tests read the lot list, the vehicles
 * of a lot, a plate search and the panel view as JSON. They find rows with lote by their
 * "company,zone" key and check the single vehicle with assertJob801.
 */
package com.cynonia.innpark.struts.dashboard.lote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** Company lots: own company 81 (quota 3 in zone 1) whose vehicle JOB801 is entered at the booth. */
public class LoteJobTest {

    /**
     * Booth browser shared by all tests.
     */
    static App.Browser caja;
    /**
     * Entry time of JOB801 as yyyy-MM-dd HH:mm:ss, compared with the text the endpoints return.
     */
    static String fechaIn;

    @BeforeClass
    public static void companyVehicleInside() throws Exception {
        caja = LoginJobTest.cajero("false");
        App.sql("insert into empresas (empr_id, empr_nit, empr_nombre, empr_email, empr_tetris) values (81, '900888001', 'Lotes Job8 SAS', 'lotes@job8.local', 0)");
        App.sql("insert into empresas_zonas (empr_id, zona_id, quant_l, cont_l) values (81, 1, 3, 0)");
        App.sql("insert into personas (per_nombres, per_apellidos, per_tipo_dcto, per_nro_dcto, empr_id) values ('Lola', 'Lote', 11, 'J8LOTE01', 81)");
        Object per = App.sql("select per_id from personas where per_nro_dcto = 'J8LOTE01'").get(0);
        App.sql("insert into vehiculos (vehi_placa, vehi_color, per_id, vehi_has_lote, empr_temp) values ('JOB801', 1, ?1, 1, 0)", per);
        // The entry carries only plate, zone, colour and tempEmpresa; vehi_has_lote 1 on the
        // vehicle is what places the visit in the lot.
        caja.post("/dashboard/saveVehi.do", "nroPlaca2", "JOB801", "idZona", "1", "color", "0", "tempEmpresa", "0");
        // The open visit with vis_pos_lote 1 is read back so its stored timestamp, not the clock,
        // becomes fechaIn.
        Object in = App.sql("select v.vis_fecha_in from visitas v inner join vehiculos vh on vh.vehi_id = v.vehi_id"
                + " where vh.vehi_placa = 'JOB801' and v.vis_pos_lote = 1 and v.vis_fecha_out is null").get(0);
        fechaIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) in);
    }

    /**
     * Linear search by idEZ, for example "81,1" for company 81 in zone 1. If no row matches, it
     * throws an AssertionError that lists the rows.
     */
    static JSONObject lote(JSONArray rows, String idEZ) {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("idEZ").equals(idEZ)) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no lot " + idEZ + " in " + rows);
    }

    /**
     * Expects exactly one vehicle: JOB801 with its person, position 1 and the entry time.
     */
    static void assertJob801(JSONArray placas) {
        assertEquals(1, placas.length());
        JSONObject v = placas.getJSONObject(0);
        assertEquals("JOB801", v.getString("vhPlaca"));
        assertEquals("Lola Lote", v.getString("perName"));
        assertEquals("1", v.getString("posL"));
        assertEquals(fechaIn, v.getString("visFecha")); // convert(varchar(19), x, 120) through the stand-in
    }

    @Test
    public void listsEachCompanysQuotaAgainstItsUse() throws Exception {
        JSONObject l = lote(new JSONArray(caja.get("/dashboard/lote/list.do").text()), "81,1");
        assertEquals("900888001", l.getString("nit"));
        assertEquals("Lotes Job8 SAS", l.getString("emprName"));
        assertEquals("Zona A", l.getString("zonName"));
        // lq is the quota of 3; lc is 1 because JOB801 is inside.
        assertEquals("3", l.getString("lq"));
        assertEquals("1", l.getString("lc"));
    }

    @Test
    public void listsTheVehiclesInACompanysLot() throws Exception {
        assertJob801(new JSONArray(caja.post("/dashboard/lote/vehiculos.do", "id", "81,1").text()));
        // an id without "zona" ends on the error page
        assertTrue(caja.post("/dashboard/lote/vehiculos.do", "id", "81").text().contains("/error.do"));
    }

    @Test
    public void findsAPlateInALotWithItsCompanysLots() throws Exception {
        JSONObject r = new JSONObject(caja.post("/dashboard/lote/findPlaca.do", "placa", "JOB801").text());
        assertJob801(r.getJSONArray("placas"));
        assertEquals(1, r.getJSONArray("empresas").length());
        assertEquals("1", lote(r.getJSONArray("empresas"), "81,1").getString("lc"));
        // a plate not in any lot: no rows (the company filter becomes "in (0)")
        r = new JSONObject(caja.post("/dashboard/lote/findPlaca.do", "placa", "NOP801").text());
        assertEquals(0, r.getJSONArray("placas").length());
        assertEquals(0, r.getJSONArray("empresas").length());
    }

    @Test
    public void panelListsTheLotOfThePlatesCompany() throws Exception {
        JSONObject r = new JSONObject(caja.post("/panel/lote.do", "placa", "JOB801").text());
        assertEquals("Lotes Job8 SAS", r.getString("empresa"));
        JSONArray v = r.getJSONArray("visitas");
        assertEquals(1, v.length());
        assertEquals("JOB801", v.getJSONObject(0).getString("placa"));
        assertEquals("Lola Lote", v.getJSONObject(0).getString("persona"));
        // The panel shows the time only to the minute, the first 16 characters yyyy-MM-dd HH:mm.
        assertEquals(fechaIn.substring(0, 16), v.getJSONObject(0).getString("fecha"));
    }
}
