package com.cynonia.innpark.struts.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.ajax.BoothPanelJobTest;
import com.cynonia.util.servlet.PanelDataJobTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class OcupacionMonitorJobTest {

    @Test
    public void monitorStationShowsOccupancyWithoutLogin() throws Exception {
        App.Browser monitor = new App.Browser("127.0.0.3");
        App.Response page = monitor.get("/dashboard/ocupation.do");
        assertEquals(200, page.status);
        // the page polls the panel data for the station's zones (estm_zona '1')
        assertTrue(page.text().contains("/getPanelData.do?ocupation=' + encodeURIComponent('1')"));
        // poll repeats the panel request until the text contains "total", then the zone's D0 entry
        // is read.
        JSONObject zona = PanelDataJobTest.poll(monitor, "ocupation=1", "\"total\"").getJSONObject("ocupation");
        assertEquals("50", zona.getJSONObject("D0").getString("total"));
    }

    @Test
    public void monitoreoLoginReachesThePageAndItsZones() throws Exception {
        App.Browser login = new App.Browser("127.0.0.3");
        // The same cashier credentials that open the entry form at the booth reach the occupancy
        // page from this address.
        App.Response r = login.post("/login.do", "usuario", "cajero", "clave", "cajero123", "android", "false");
        assertTrue(r.text().contains("Ocupaci&oacute;n del parqueadero"));
        // Exactly one open shift must exist for station 3 after the login.
        assertEquals(1, App.sql("select ses_id from sesiones where est_id = 3 and ses_hora_salida is null").size());
        // without idZona the monitor station gets the zones it is set to show
        JSONArray zonas = new JSONArray(login.get("/ajax/updateZonas.do").text());
        assertEquals(1, zonas.length());
        assertEquals("Zona A", zonas.getJSONObject(0).getString("NZ"));
        assertEquals(Integer.toString(BoothPanelJobTest.ocupadasZona1()), zonas.getJSONObject(0).getJSONObject("D0").getString("ocupadas"));
    }
}
