package com.cynonia.innpark.struts.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import java.util.Date;

import org.junit.Test;

public class SavePlacaJobTest {

    @Test
    public void cashierSetsACamerasReadPlateByHand() throws Exception {
        App.Browser caja = LoginJobTest.cajero("false");
        App.sql("insert into parkits (cam_id, cam_ip, cam_name, cam_placa_leida, cam_pendiente_to_open, cam_type_in, cam_type_out, cam_has_manual) values (81, '127.0.0.1:1', 'Lectora job8', 'XXX000', 0, 1, 0, 0)");
        try {
            long antes = System.currentTimeMillis() - 1000;
            assertEquals("ok", caja.post("/panel/savePlaca.do", "placa", "SPL801", "id", "81").text());
            Object[] p = (Object[]) App.sql("select cam_placa_leida, cam_has_manual, cam_latest_modified from parkits where cam_id = 81").get(0);
            assertEquals("SPL801", p[0]);
            assertEquals(true, p[1]);
            long t = ((Date) p[2]).getTime();
            assertTrue(t >= antes && t <= System.currentTimeMillis());
            // an unknown camera ends on the error page
            assertTrue(caja.post("/panel/savePlaca.do", "placa", "SPL801", "id", "8181").text().contains("/error.do"));
        } finally {
            App.sql("delete from parkits where cam_id = 81");
        }
    }
}
