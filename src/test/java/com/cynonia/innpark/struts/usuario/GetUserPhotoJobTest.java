/*
 * Logs in a freshly created cashier and fetches their photo twice. With no stored photo, the
 * response must match the site's blank image file byte for byte. After a photo row is inserted for
 * that person, the exact inserted bytes must come back.
 */
package com.cynonia.innpark.struts.usuario;

import static org.junit.Assert.assertArrayEquals;

import com.cynonia.innpark.App;
import com.cynonia.innpark.struts.login.LoginJobTest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class GetUserPhotoJobTest {

    @Test
    public void userPhotoOrBlank() throws Exception {
        int id = LoginJobTest.cashier("foto5", "Fabio", true);
        App.Browser booth = new App.Browser("127.0.0.1");
        booth.post("/login.do", "usuario", "foto5", "clave", "foto5123", "android", "false");
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/images/blank.jpg")), booth.get("/usuario/photo.do").body);
        byte[] foto = {(byte) 0xFF, (byte) 0xD8, 5, 5, (byte) 0xFF, (byte) 0xD9};
        App.sql("insert into fotos (fot_id, per_id, fot_imagen) values (?1, ?2, ?3)", 5501, id, foto);
        assertArrayEquals(foto, booth.get("/usuario/photo.do").body);
    }
}
