/*
 * Drives the booth's ajax endpoints through a logged-in cashier Browser. It covers the master-data
 * form and customer lookup by document, first with the external lookup off and then pointed at a
 * local CustomerApi stub. It also covers sticker and agreement lookups, the last-invoice reprint
 * and opening the print agent, checked through the jobs a local MpopAgent stub received. Settings
 * a test changes are put back in finally.
 */
package com.cynonia.innpark.struts.ajax;

import static com.cynonia.innpark.struts.dashboard.CobroSalidaJobTest.entrada;
import static com.cynonia.innpark.struts.dashboard.CobroSalidaJobTest.one;
import static com.cynonia.innpark.struts.dashboard.CobroSalidaJobTest.salida;
import static com.cynonia.innpark.struts.login.LoginJobTest.cajero;
import static com.cynonia.innpark.struts.login.LoginJobTest.parametro;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;

import org.json.JSONObject;
import org.junit.Test;

import stubs.CustomerApi;
import stubs.MpopAgent;

// The invoice's customer, stickers, agreements, reprint and the print agent check at the booth.
public class SalidaAjaxJobTest {

    /**
     * Posts a document type and number to findPersona.do and parses the JSON reply.
     */
    static JSONObject persona(App.Browser booth, String tipo, String nro) throws Exception {
        return new JSONObject(booth.post("/ajax/findPersona.do", "tipoDcto", tipo, "nroDcto", nro).text());
    }

    @Test
    public void invoiceCustomer() throws Exception {
        App.Browser booth = cajero("false");
        String page = booth.get("/ajax/formMasters.do").text();
        assertTrue(page.contains("<option value=\"21\">Efectivo</option>"));
        assertTrue(page.contains("<option value=\"12\">NIT</option>"));
        assertEquals("Carlos Cajero", persona(booth, "11", "1010101010").getString("rsocial"));
        assertEquals("0", persona(booth, "11", "1020304050").getString("id")); // SMILEASY off: unknown

        // The current flag is kept, and parametro's result is the endpoint value handed back in
        // finally.
        String smileasy = one("select sys_enable from system_conf where sys_name='SMILEASY'");
        // Port 0 lets the stub take a free port, which getPort then reports for the endpoint.
        CustomerApi api = CustomerApi.start(0, "innpark", "smileasy123");
        Object endp = parametro("smileasy_endp", "http://127.0.0.1:" + api.getPort() + "/api");
        App.sql("update system_conf set sys_enable=1 where sys_name='SMILEASY'");
        try {
            JSONObject r = persona(booth, "11", "1020304050");
            assertEquals("Laura Gomez Ruiz", r.getString("rsocial"));
            // The person found remotely is stored as a new persona whose id matches the one in the
            // reply.
            assertEquals("[" + r.getString("id") + ", Laura, Gomez Ruiz, laura.gomez@example.com]",
                    one("select per_id, per_nombres, per_apellidos, per_email from personas where per_tipo_dcto=11 and per_nro_dcto='1020304050'"));
            // A number the stub does not know still gives id 0.
            assertEquals("0", persona(booth, "11", "1020304099").getString("id"));
        } finally {
            parametro("smileasy_endp", endp);
            // The saved flag was read as text, so it is parsed back to a boolean before restoring.
            App.sql("update system_conf set sys_enable=?1 where sys_name='SMILEASY'", Boolean.parseBoolean(smileasy));
            api.close();
        }
    }

    @Test
    public void stickersAgreementsReprintAndPrinter() throws Exception {
        App.Browser booth = cajero("false");
        // Sticker 72 is free and 73 is in use, both under agreement 1.
        App.sql("insert into stickers (st_id, con_id, st_en_uso, st_tipo) values (72, 1, 0, 'A')");
        App.sql("insert into stickers (st_id, con_id, st_en_uso, st_tipo) values (73, 1, 1, 'A')");
        JSONObject r = new JSONObject(booth.post("/ajax/findSticker.do", "barcode", "48").text()); // hex of 72
        assertEquals("1", r.getString("convenio"));
        assertTrue(r.getString("info").contains("Convenio Empresa Demo"));
        assertEquals("0", new JSONObject(booth.post("/ajax/findSticker.do", "barcode", "49").text()).getString("convenio")); // in use
        assertEquals("1", new JSONObject(booth.post("/ajax/convenios.do").text()).getJSONArray("convenios").getJSONObject(0).getString("id"));

        MpopAgent mpop = MpopAgent.start("127.0.0.1", 0, null);
        // Pointing SOCKET_PORT at the stub sends the print jobs there.
        Object port = parametro("SOCKET_PORT", Integer.toString(mpop.getPort()));
        try {
            salida(booth, entrada(booth, "JSB705", 150), "JSB705"); // invoiced, not printed
            // Jobs from the exit itself are cleared, so the next check sees only the reprint.
            mpop.jobs.clear();
            booth.post("/ajax/lastFactura.do");
            assertTrue(String.join("", mpop.jobs).contains("Placa\tJSB705"));
            mpop.jobs.clear();
            assertEquals("OK", new JSONObject(booth.post("/ajax/openMpop.do").text()).getString("ok"));
            // Opening the agent sends just a CRLF.
            assertEquals("[\r\n]", mpop.jobs.toString());
        } finally {
            parametro("SOCKET_PORT", port);
            mpop.close();
        }
    }
}
