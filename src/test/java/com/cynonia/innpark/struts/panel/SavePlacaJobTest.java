/*
 * Checks that a cashier's manual plate for a camera is stored, flagged as manual and stamped with
 * the modification time. It also checks that an unknown camera id lands on the error page.
 */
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
        // Parkit 2 is the booth's entry camera.
        long antes = System.currentTimeMillis() - 1000;
        assertEquals("ok", caja.post("/panel/savePlaca.do", "placa", "SPL801", "id", "2").text());
        Object[] p = (Object[]) App.sql("select cam_placa_leida, cam_has_manual, cam_latest_modified from parkits where cam_id = 2").get(0);
        assertEquals("SPL801", p[0]);
        assertEquals(true, p[1]);
        long t = ((Date) p[2]).getTime();
        assertTrue(t >= antes && t <= System.currentTimeMillis());
        // an unknown camera ends on the error page
        assertTrue(caja.post("/panel/savePlaca.do", "placa", "SPL801", "id", "8181").text().contains("/error.do"));
    }
}
