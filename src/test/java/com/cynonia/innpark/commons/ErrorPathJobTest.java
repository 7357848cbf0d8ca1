/*
 * Logs a cashier in from the booth address and makes one action fail. It then requests each notice
 * path with the same Browser and checks the text that comes back. The /commons forwards are
 * matched by the script line they write, and the top-level paths by the notice wording.
 */
package com.cynonia.innpark.commons;

import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import org.junit.Test;

public class ErrorPathJobTest {

    /** The noSession/noAccess/error forwards write a script that loads /noSession.do, /noAccess.do, /error.do, which show noMenuPage.jsp. */
    @Test
    public void errorForwardsReachTheNoticePage() throws Exception {
        LoginJobTest.cashier("aviso5", "Abel", true);
        App.Browser booth = new App.Browser("127.0.0.1");
        booth.post("/login.do", "usuario", "aviso5", "clave", "aviso5123", "android", "false");
        // CloseSessionAction without "banco" fails: its "error" forward.
        assertTrue(booth.post("/dashboard/cerrarCaja.do").text().contains("context_path + \"/error.do\""));
        assertTrue(booth.get("/commons/noSession.do").text().contains("context_path + \"/noSession.do\""));
        assertTrue(booth.get("/commons/noAccess.do").text().contains("context_path + \"/noAccess.do\""));
        assertTrue(booth.get("/error.do").text().contains("Se produjo un error"));
        // Only the start of each notice is matched, for example "No hay una sesi", which stops
        // before the accented letter.
        assertTrue(booth.get("/noSession.do").text().contains("No hay una sesi"));
        assertTrue(booth.get("/noAccess.do").text().contains("No tiene acceso"));
    }
}
