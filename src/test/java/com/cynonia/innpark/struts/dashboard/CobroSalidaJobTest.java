/*
 * Drives the booth's exit flow over HTTP with App.Browser posts and checks the results directly in
 * the database with App.sql. Each test logs in the shipped cashier and registers an entry with
 * entrada, backdated by a chosen number of minutes. It then either prices that entry through
 * findVehi.do or closes it with salida. Counters such as the invoice number, remission number,
 * shift transactions and cash box are read before each action and compared after it, so the checks
 * hold whatever earlier tests left behind. exitWithInvoice points SOCKET_PORT at a local MPOP
 * agent, adds parkit 71, and undoes both in its finally block.
 */
package com.cynonia.innpark.struts.dashboard;

import static com.cynonia.innpark.struts.login.LoginJobTest.cajero;
import static com.cynonia.innpark.struts.login.LoginJobTest.parametro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import stubs.MpopAgent;

// The cashier finds and prices a vehicle, then lets it out with an invoice (or a remission).
public class CobroSalidaJobTest {

    /** Registers the entry minutesAgo at the booth and answers the visit id. */
    public static String entrada(App.Browser booth, String placa, int minutesAgo) throws Exception {
        // The entry time is now minus minutesAgo minutes; the 60000L literal makes the product a
        // long. With 150, the exit side sees a stay of 2:30 h.
        String in = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
        booth.post("/dashboard/saveVehi.do", "nroPlaca2", placa, "color", "2", "objeto", "[0,0,0,0,0,0,0,0]", "tempEmpresa", "0",
                "fechaIngreso", in, "observation", "", "idZona", "1", "idEmpresa", "0");
        // The visit is found by plate among visits with no exit time. If a plate had several open
        // visits, one() would silently take the first row.
        return one("select v.vis_id from visitas v join vehiculos vh on vh.vehi_id=v.vehi_id where vh.vehi_placa=?1 and v.vis_fecha_out is null", placa);
    }

    /**
     * Gives the first row of a query as text. A multi-column row arrives as Object[] and is
     * formatted by Arrays.toString, for example "[1, 71, true]"; a single value goes through
     * String.valueOf. An empty result throws from get(0).
     */
    public static String one(String sql, Object... values) throws Exception {
        List<?> rows = App.sql(sql, values);
        Object o = rows.get(0);
        return o instanceof Object[] ? Arrays.toString((Object[]) o) : String.valueOf(o);
    }

    /**
     * Builds the exit form with fixed defaults: exit time now, tariff T Zona A, medium 21, cash
     * "10.000" and no forced day tariff. The name/value pairs in more are appended after them;
     * copyOf grows the array and arraycopy fills the tail, so salida(b, id, p, "print", "on") adds
     * printing.
     */
    public static App.Response salida(App.Browser booth, String id, String placa, String... more) throws Exception {
        String[] f = {"idVisita", id, "placa", placa, "fechaS", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()),
            "tarifa", "T Zona A", "medio", "21", "referencia", "", "perId", "0", "efect", "10.000", "enTarDia", "false", "force24", "false"};
        String[] all = Arrays.copyOf(f, f.length + more.length);
        System.arraycopy(more, 0, all, f.length, more.length);
        return booth.post("/dashboard/salidaVehi.do", all);
    }

    @Test
    public void findAndPrice() throws Exception {
        App.Browser booth = cajero("false");
        String id = entrada(booth, "JSB701", 150);
        // The booth's open shift is the highest ses_id at station 1 with no exit time. Its
        // transaction count is taken before the lookup so the test can check that one price lookup
        // adds exactly one.
        int sesion = Integer.parseInt(one("select max(ses_id) from sesiones where est_id=1 and ses_hora_salida is null"));
        int transacciones = Integer.parseInt(one("select ses_transacciones from sesiones where ses_id=?1", sesion));
        // Sticker 71 starts unused (st_en_uso 0), so the later query can show the validation
        // lookup attached it to the visit and marked it in use.
        App.sql("insert into stickers (st_id, con_id, st_en_uso, st_tipo) values (71, 1, 0, 'A')");
        // The plate is sent in lower case and still matches the upper-case JSB701.
        JSONObject r = new JSONObject(booth.post("/dashboard/findVehi.do", "placa", "jsb701").text());
        assertEquals(id, r.getString("idVisita"));
        assertEquals("5000", r.getString("totalPagar")); // 2:30 h: 2 hours + the 45-minute fraction
        assertEquals("T Zona A", r.getString("infoConvenio"));
        // Only hours and minutes are fixed; the seconds depend on how long the test took.
        assertTrue(r.getString("totalHoras").startsWith("02:30:"));
        assertEquals(Integer.toString(transacciones + 1), one("select ses_transacciones from sesiones where ses_id=?1", sesion));

        // the ticket code (hex with '*') with a sticker: its agreement covers 2 hours at this validation point
        r = new JSONObject(booth.post("/dashboard/findVehi.do", "placa", "", "idVisita", "*" + Integer.toHexString(Integer.parseInt(id)), "idSticker", "71").text());
        // Besides the code form, the id is sent as "*" plus lower-case hex, for example visit 300
        // as "*12c".
        assertEquals("1000", r.getString("totalPagar"));
        assertTrue(r.getString("horasCalculadas").startsWith("02:00C "));
        assertEquals("[1, 71, true]", one("select v.pun_id, v.st_id, s.st_en_uso from visitas v join stickers s on s.st_id=v.st_id where v.vis_id=?1", Integer.valueOf(id)));
        // A second validation of the same visit, by plain id with idAuxC 1, gets a refusal message
        // instead of a price.
        r = new JSONObject(booth.post("/dashboard/findVehi.do", "placa", "", "idVisita", id, "idAuxC", "1").text());
        assertTrue(r.getString("message").contains("ya fue validado"));

        // JSB710 has no open visit, so the answer is an error naming it plus near matches. JSB701
        // differs only in its last two characters, giving two substitutions and distance 2.
        r = new JSONObject(booth.post("/dashboard/findVehi.do", "placa", "JSB710").text());
        assertTrue(r.getString("error").contains("JSB710"));
        assertTrue(r.getJSONArray("coincidences").toString().contains("{\"distance\":2,\"plate\":\"JSB701\"}"));
    }

    @Test
    public void exitWithInvoice() throws Exception {
        App.Browser booth = cajero("false");
        String id = entrada(booth, "JSB702", 150);
        // The printed invoice is expected at target/127001.pdf; deleting it first makes the later
        // %PDF check depend on this run alone.
        File pdf = new File("target/127001.pdf");
        pdf.delete();
        MpopAgent mpop = MpopAgent.start("127.0.0.1", 0, null);
        // parametro hands back the former SOCKET_PORT, which the finally block writes back.
        Object port = parametro("SOCKET_PORT", Integer.toString(mpop.getPort()));
        // Parkit 71 is an exit-type device at station 1 with its open flag at 0, so the check
        // below shows that the exit set it.
        App.sql("insert into parkits (cam_id, cam_name, cam_pendiente_to_open, cam_type_in, cam_type_out, cam_has_manual, est_id) values (71, 'Salida caja', 0, 0, 1, 0, 1)");
        try {
            int nro = Integer.parseInt(one("select est_nro_factura from estaciones where est_id=1"));
            int sesion = Integer.parseInt(one("select max(ses_id) from sesiones where est_id=1 and ses_hora_salida is null"));
            long caja = Long.parseLong(one("select ses_caja from sesiones where ses_id=?1", sesion));
            App.Response r = salida(booth, id, "JSB702", "print", "on");
            assertTrue(r.text().contains("TOTAL A PAGAR"));
            // The invoice takes the next number and records 5000 charged against the 10000 cash
            // from salida's "10.000" default, client CONSUMIDOR FINAL, and the current shift.
            assertEquals("[" + (nro + 1) + ", 5000, 10000, T Zona A, CONSUMIDOR FINAL, " + sesion + "]",
                    one("select fac_nro, fac_valor, fac_efectivo, fac_tarifa, fac_cliente, ses_id from facturas where fac_placa='JSB702'"));
            // The item splits 5000 into 4201.68 plus 798.32: 5000 / 1.19 rounds to 4201.68, and
            // the rest is the tax.
            assertEquals("[Parqueo, 4201.68, 798.32]", one("select i.itf_nombre, i.itf_valor, i.itf_impuesto from items_factura i join facturas f on f.fac_id=i.fac_id where f.fac_placa='JSB702'"));
            assertEquals(Integer.toString(nro + 1), one("select est_nro_factura from estaciones where est_id=1"));
            assertEquals(Long.toString(caja + 5000), one("select ses_caja from sesiones where ses_id=?1", sesion));
            // Both the visit and the vehicle's zone movement must be closed.
            assertEquals("1", one("select count(*) from visitas v join movimientos_zonas m on m.vehi_id=v.vehi_id where v.vis_id=?1 and v.vis_fecha_out is not null and m.movi_fecha_out is not null", Integer.valueOf(id)));
            assertEquals("true", one("select cam_pendiente_to_open from parkits where cam_id=71"));
            assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));
            // The MPOP print job carries the plate as a tab-separated "Placa" line.
            assertTrue(String.join("", mpop.jobs).contains("Placa\tJSB702"));
        } finally {
            parametro("SOCKET_PORT", port);
            App.sql("delete from parkits where cam_id=71");
            mpop.close();
        }
    }

    @Test
    public void exitWithoutChargeMakesRemissionAndAndroidGetsJson() throws Exception {
        // cajero("true") marks the login as Android, which changes how the booth hands back
        // printouts.
        App.Browser booth = cajero("true");
        int rem = Integer.parseInt(one("select rem_no from estaciones where est_id=1"));
        String id = entrada(booth, "JSB703", 5); // inside the grace minutes: 0, CREATE_REMISSION is on
        // No "print" pair is added, so this exit only closes the visit.
        salida(booth, id, "JSB703");
        // A free exit advances the station's remission counter by one and records value 0 instead
        // of issuing an invoice.
        assertEquals("[" + (rem + 1) + ", 0, T Zona A]", one("select rem_nro, rem_valor, rem_tarifa from remisiones where rem_placa='JSB703'"));
        assertEquals("1", one("select count(*) from items_remision i join remisiones r on r.rem_id=i.rem_id where r.rem_placa='JSB703'"));
        assertEquals(Integer.toString(rem + 1), one("select rem_no from estaciones where est_id=1"));
        assertEquals("0", one("select count(*) from facturas where fac_placa='JSB703'"));

        id = entrada(booth, "JSB704", 150); // android login at the booth: the invoice comes back as JSON
        App.Response r = salida(booth, id, "JSB704", "print", "on");
        // With print on, the Android login gets the invoice as JSON lines containing the plate
        // instead of an HTML page.
        assertTrue(r.text().contains("\"lines\":[") && r.text().contains("JSB704"));
        assertEquals("1", one("select count(*) from visitas v join vehiculos vh on vh.vehi_id=v.vehi_id where vh.vehi_placa='JSB704' and v.fac_id is not null"));
        assertEquals("", booth.post("/ajax/lastFactura.do").text()); // the reprint at an MPOP booth from Android
    }
}
