/*
 * Posts a booth chat message as the logged-in cashier. It then checks in the database that the
 * stored message colour equals the colour of the station's open shift. Finally it checks that the
 * rendered list shows the sender's name in the colour the resource bundle maps that value to, with
 * the message's angle brackets stripped.
 */
package com.cynonia.innpark.struts.mensajes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import java.util.List;
import java.util.ResourceBundle;

import org.json.JSONObject;
import org.junit.Test;

public class MensajesJobTest {

    @Test
    public void boothChatMessageShowsWithTheShiftColour() throws Exception {
        App.Browser booth = LoginJobTest.cajero("false");
        // The nanoTime suffix keeps the content unique, so the query below finds exactly one row
        // even when the test is run again.
        String msn = "Cierro barrera <b>ya</b> j10-" + System.nanoTime();
        assertEquals("{\"ok\":\"ok\"}", booth.post("/mensajes/save.do", "msn", msn).text());

        List<?> rows = App.sql("select m.msn_color, s.ses_color from mensajes m, sesiones s where m.msn_contenido = ?1"
                + " and s.est_id = 1 and s.ses_hora_salida is null", msn);
        assertEquals(1, rows.size());
        Object[] row = (Object[]) rows.get(0);
        assertEquals(row[1].toString(), row[0].toString());

        String html = new JSONObject(booth.get("/mensajes/list.do").text()).getString("ok");
        String color = ResourceBundle.getBundle("com/innt3gra/innpark/struts/Resources").getString("user.color" + row[0]);
        assertTrue(html, html.contains("color:" + color + "'><b>Carlos Cajero: </b>"));
        assertTrue(html, html.contains(msn.replace("<", "").replace(">", "")));
    }
}
