/*
 * Exercises the monthly-plan pages against real database rows. The helpers insert a holder, a
 * vehicle and a plan, optionally tied to a credit invoice, and each test drives the list, pay and
 * panel actions through one logged-in cashier browser. Before any test, the class starts a stub
 * print agent on a free port and points the SOCKET_PORT parameter at it; the previous value is
 * written back after the last test. This makes printed receipts land in the stub's job list.
 * Because that stub is shared by the whole class, tests note the job count before a call and read
 * only the jobs added after it.
 */
package com.cynonia.innpark.struts.mensualidades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.MpopAgent;

/** Monthly plans: own holders (documents J8...) listed, invoiced, paid on credit, and shown on the panel. */
public class MensualidadJobTest {

    static App.Browser caja;
    static MpopAgent mpop;
    /**
     * Previous SOCKET_PORT value returned by parametro, written back in stop so later test classes
     * see the original setting.
     */
    static Object port;

    @BeforeClass
    public static void start() throws Exception {
        caja = LoginJobTest.cajero("false");
        mpop = MpopAgent.start("127.0.0.1", 0, null);
        port = LoginJobTest.parametro("SOCKET_PORT", String.valueOf(mpop.getPort()));
    }

    @AfterClass
    public static void stop() throws Exception {
        LoginJobTest.parametro("SOCKET_PORT", port);
        mpop.close();
    }

    /** A holder (document dcto) with vehicle placa and a plan of the given value, invoiced by facId (or not); returns men_id. */
    static Object plan(String dcto, String placa, String valor, Object facId) throws Exception {
        // The document number also serves as the surname, which is why the listing shows the
        // holder as "Plan" followed by the document.
        App.sql("insert into personas (per_nombres, per_apellidos, per_tipo_dcto, per_nro_dcto, per_email) values ('Plan', ?1, 11, ?1, 'plan@job8.local')", dcto);
        // Each caller passes a distinct document, so this lookup and the men_id lookup below each
        // match the single row just inserted.
        Object per = App.sql("select per_id from personas where per_nro_dcto = ?1", dcto).get(0);
        App.sql("insert into vehiculos (vehi_placa, vehi_color, per_id, vehi_has_lote, empr_temp) values (?1, 1, ?2, 0, 0)", placa, per);
        // Both value and cash come from valor. A null facId leaves the plan uninvoiced, which is
        // the case listsThePlansWaitingForPayment expects to see listed.
        App.sql("insert into mensualidades (per_id, men_fecha_inicio, men_fecha_fin, men_valor, men_efectivo, per_id_responsable, fac_id) values (?1, '2030-01-01', '2030-01-31', ?2, ?2, 1, ?3)", per, valor, facId);
        return App.sql("select men_id from mensualidades where per_id = ?1", per).get(0);
    }

    /** A credit invoice of 80000 for nit, already paid or not; returns fac_id. */
    static Object credito(String nit, boolean pagada) throws Exception {
        // Only the nit and fac_credit_paytime vary between calls. A timestamp marks the credit as
        // paid and NULL leaves it open, and that decides whether the tied plan is still pending.
        App.sql("insert into facturas (fac_nro, fac_res_dian, fac_concepto, fac_valor, fac_efectivo, fac_fecha, ses_id, fac_responsable, fac_iva, fac_cliente, fac_nit, fac_placa, fac_pref, fac_electronica, ref_id_medio, fac_tipo_dcto, fac_transmetted, fac_is_credit, fac_fecha_desde, fac_fecha_hasta, fac_credit_paytime)"
                + " values ('900', 'Resolucion DIAN 18760000000001', 'MENSUALIDAD', '80000', '0', CURRENT_TIMESTAMP, 1, 'Carlos Cajero', '19', 'Plan Credito', ?1, 'CRE801', 'FE', 1, 21, 13, 1, 1, '2030-01-01', '2030-01-31', " + (pagada ? "CURRENT_TIMESTAMP" : "NULL") + ")", nit);
        // max(fac_id) picks the invoice just inserted even when the same nit already has earlier
        // invoices.
        return App.sql("select max(fac_id) from facturas where fac_nit = ?1", nit).get(0);
    }

    /**
     * Cash total of the open shift at station 1, read as a string; tests parse it to compare the
     * amount before and after a payment.
     */
    static String caja() throws Exception {
        return (String) App.sql("select ses_caja from sesiones where ses_hora_salida is null and est_id = 1").get(0);
    }

    @Test
    public void listsThePlansWaitingForPayment() throws Exception {
        // Four holders cover the listing rules: a plan with no invoice and one with an unpaid
        // credit are listed, while a paid credit and a credit carrying a nota_credito are not.
        Object sinFactura = plan("J8L1", "QL1801", "100000", null);
        Object credito = plan("J8L2", "QL2801", "80000", credito("J8L2", false));
        plan("J8L3", "QL3801", "80000", credito("J8L3", true));
        Object anulada = credito("J8L4", false);
        App.sql("insert into nota_credito (fac_id) values (?1)", anulada);
        plan("J8L4", "QL4801", "80000", anulada);
        String page = caja.get("/mensualidades/list.do").text();
        assertTrue(page.contains("<td>J8L1</td><td>Plan J8L1</td><td>plan@job8.local</td>\n        <td>2030-01-01</td><td>2030-01-31</td><td>100000</td>"));
        assertTrue(page.contains("name=\"id\" value=\"" + sinFactura + "\""));
        assertTrue(page.contains("name=\"id\" value=\"" + credito + "\""));
        assertFalse(page.contains("J8L3")); // credit already paid
        assertFalse(page.contains("J8L4")); // credit invoice with a nota_credito
        assertFalse(page.contains("5050505050")); // MEN123's plan, invoiced and paid
        // The payment-method select must offer exactly these three reference ids in this order.
        assertTrue(page.contains("<option value=\"21\">Efectivo</option><option value=\"22\">Tarjeta</option><option value=\"23\">Transferencia</option>"));
    }

    @Test
    public void invoicesAPlanIntoTheShiftAndPrintsIt() throws Exception {
        // The value carries a thousands dot, yet the invoice must store 119000, as the assertion
        // below expects.
        Object id = plan("J8P1", "JOB802", "119.000", null);
        long antes = Long.parseLong(caja());
        // Expected invoice number is the station's counter plus one; after the payment the counter
        // itself must equal it.
        long nro = Long.parseLong((String) App.sql("select est_nro_factura from estaciones where est_id = 1").get(0)) + 1;
        int jobs = mpop.jobs.size();
        // The reference is sent with surrounding spaces, and the invoice must store it trimmed as
        // R801.
        String page = caja.post("/mensualidades/pagar.do", "id", id.toString(), "medio", "22", "referencia", " R801 ").text();
        assertTrue(page.contains("Factura emitida con éxito."));
        Object[] f = (Object[]) App.sql("select f.fac_nro, f.fac_valor, f.fac_placa, f.fac_nit, f.fac_tipo_dcto, f.ref_id_medio, f.fac_extern_ref, f.fac_fecha_desde, m.est_id, m.men_fecha_pago"
                + " from mensualidades m inner join facturas f on f.fac_id = m.fac_id where m.men_id = ?1", id).get(0);
        // Only the first nine columns are compared as text, because the payment time in the tenth
        // varies and is only checked for non-null.
        assertEquals("[" + nro + ", 119000, JOB802, J8P1, 13, 22, R801, 2030-01-01, 1]", Arrays.toString(Arrays.copyOf(f, 9)));
        assertNotNull(f[9]);
        assertEquals(String.valueOf(nro), App.sql("select est_nro_factura from estaciones where est_id = 1").get(0));
        Object[] item = (Object[]) App.sql("select i.itf_valor, i.itf_impuesto, i.itf_cantidad from items_factura i inner join mensualidades m on m.fac_id = i.fac_id where m.men_id = ?1", id).get(0);
        // The 119000 gross is split into a net of 100000 and tax of 19000, that is 119000 / 1.19 =
        // 100000 at 19%.
        assertEquals("[100000.0, 19000.0, 1]", Arrays.toString(item));
        // The shift's cash grows by the full gross value, not by the net.
        assertEquals(antes + 119000, Long.parseLong(caja()));
        String job = String.join("", mpop.jobs.subList(jobs, mpop.jobs.size()));
        // The receipt text is tab-separated label and value pairs, with the total written in the
        // dot-grouped, comma-decimal money format.
        assertTrue(job.contains("Concepto\tMENSUALIDAD") && job.contains("CC/NIT\tJ8P1") && job.contains("TOTAL A PAGAR\t $119.000,00"));
        // Once invoiced, the plan no longer appears among the pending ones.
        assertFalse(caja.get("/mensualidades/list.do").text().contains("J8P1"));
    }

    @Test
    public void recordsThePaymentOfACreditInvoice() throws Exception {
        // The plan points at an unpaid credit invoice, so paying it must update that invoice
        // rather than issue a new one; the count of invoices for the nit checks this.
        Object fac = credito("J8C1", false);
        Object id = plan("J8C1", "JOB804", "80000", fac);
        long antes = Long.parseLong(caja());
        int jobs = mpop.jobs.size();
        String page = caja.post("/mensualidades/pagar.do", "id", id.toString(), "medio", "23", "referencia", "T801").text();
        assertTrue(page.contains("Factura emitida con éxito."));
        // Joining the invoice's session shows which shift owns the invoice after the payment.
        Object[] f = (Object[]) App.sql("select f.ref_id_medio, f.fac_extern_ref, f.fac_credit_paytime, s.ses_hora_salida from facturas f inner join sesiones s on s.ses_id = f.ses_id where f.fac_id = ?1", fac).get(0);
        assertEquals(23, f[0]);
        assertEquals("T801", f[1]);
        assertNotNull(f[2]);
        assertEquals(null, f[3]); // moved to the open shift
        assertEquals(antes + 80000, Long.parseLong(caja()));
        assertTrue(String.join("", mpop.jobs.subList(jobs, mpop.jobs.size())).contains("CC/NIT\tJ8C1"));
        assertEquals(1L, ((Number) App.sql("select count(*) from facturas where fac_nit = 'J8C1'").get(0)).longValue());
        assertFalse(caja.get("/mensualidades/list.do").text().contains("J8C1"));
    }

    @Test
    public void panelAnswersTheHoldersPlanPeriodsAndVehiclesInside() throws Exception {
        // A paid credit plus a fixed payment time make the panel's third field predictable.
        plan("J8M1", "JOB803", "90000", credito("J8M1", true));
        App.sql("update mensualidades set men_fecha_pago = '2029-12-30 08:15:00' where per_id = (select per_id from personas where per_nro_dcto = 'J8M1')");
        // Registers the vehicle's entry through the dashboard, so that mensualIn finds a visit
        // with no exit.
        caja.post("/dashboard/saveVehi.do", "nroPlaca2", "JOB803", "idZona", "1", "color", "0", "tempEmpresa", "0");
        JSONObject r = new JSONObject(caja.post("/panel/mensualidades.do", "placa", "JOB803").text());
        assertEquals("Plan J8M1", r.getString("nombre"));
        JSONArray regs = r.getJSONArray("registros");
        assertEquals(1, regs.length());
        // Each period holds f1 start, f2 end and f3 payment time cut to the minute; similar
        // compares the objects without regard to key order.
        assertTrue(new JSONObject().put("f1", "2030-01-01").put("f2", "2030-01-31").put("f3", "2029-12-30 08:15").similar(regs.getJSONObject(0)));
        r = new JSONObject(caja.post("/panel/mensualIn.do", "placa", "JOB803").text());
        assertEquals("Plan J8M1", r.getString("nombre"));
        JSONArray in = r.getJSONArray("visitas");
        assertEquals(1, in.length());
        assertEquals("JOB803", in.getJSONObject(0).getString("placa"));
        assertEquals("Auto", in.getJSONObject(0).getString("tipo"));
        List<?> fecha = App.sql("select v.vis_fecha_in from visitas v inner join vehiculos vh on vh.vehi_id = v.vehi_id where vh.vehi_placa = 'JOB803' and v.vis_fecha_out is null");
        // The expected entry time is read from the database and formatted to the minute, the same
        // way the panel formats it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(fecha.get(0)), in.getJSONObject(0).getString("fechaIngreso"));
    }
}
