package com.cynonia.innpark.struts.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;

import org.junit.Test;

public class LoginJobTest {

    @Test
    public void cashierLogsInAtTheBooth() throws Exception {
        App.Browser booth = new App.Browser("127.0.0.1");
        App.Response r = booth.post("/login.do", "usuario", "cajero", "clave", "cajero123", "android", "false");
        assertEquals(200, r.status);
        assertTrue(r.text().contains("nroPlaca2"));
        assertEquals(1, App.sql("select ses_id from sesiones where ses_hora_salida is null and est_id = ?1", 1).size());
    }
}
