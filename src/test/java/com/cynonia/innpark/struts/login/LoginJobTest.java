package com.cynonia.innpark.struts.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynonia.innpark.App;
import com.cynonia.security.Encrypter;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Test;

public class LoginJobTest {

    /** A user of these tests (person "<nombre> Prueba", password user+"123", kind "A", DASHBOARD), made once per run; gives its per_id. */
    public static synchronized int cashier(String user, String nombre, boolean logging) throws Exception {
        // The document number is "55" plus the hash of the user name, so it stays the same on
        // every call and a repeat call finds the person already made.
        String dcto = "55" + Math.abs(user.hashCode());
        List<?> id = App.sql("select per_id from personas where per_nro_dcto = ?1", dcto);
        // Only on the first call are the person and then the user inserted; the password is stored
        // encrypted as user plus "123".
        if (id.isEmpty()) {
            App.sql("insert into personas (per_nombres, per_apellidos, per_tipo_dcto, per_nro_dcto, per_email) values (?1, 'Prueba', 11, ?2, ?3)",
                    nombre, dcto, user + "@innpark.local");
            id = App.sql("select per_id from personas where per_nro_dcto = ?1", dcto);
            App.sql("insert into usuarios (per_id, usu_usuario, usu_clave, usu_tipo_autenticacion, usu_logging, usu_permisos) values (?1, ?2, ?3, 'A', ?4, 'DASHBOARD')",
                    id.get(0), user, Encrypter.encrypt(user + "123"), logging);
        }
        // Cast through Number so any integral type the query returns works.
        return ((Number) id.get(0)).intValue();
    }

    /** The open shift of a station: [ses_id, per_id, ses_base, ses_caja, ses_iva, ses_color, ses_id_java], or null. */
    public static Object[] openShift(int estacion) throws Exception {
        List<?> rows = App.sql("select ses_id, per_id, ses_base, ses_caja, ses_iva, ses_color, ses_id_java from sesiones where ses_hora_salida is null and est_id = ?1", estacion);
        // More than one open shift at a station fails whichever test asked.
        assertTrue(rows.size() <= 1);
        return rows.isEmpty() ? null : (Object[]) rows.get(0);
    }

    static App.Response login(App.Browser b, String user, String clave) throws Exception {
        return b.post("/login.do", "usuario", user, "clave", clave, "android", "false");
    }

    /** The shipped cashier logged in at the booth (127.0.0.1). */
    public static App.Browser cajero(String android) throws Exception {
        App.Browser b = new App.Browser("127.0.0.1");
        b.post("/login.do", "usuario", "cajero", "clave", "cajero123", "android", android);
        return b;
    }

    /** Sets a Parametro; gives its former value. */
    public static Object parametro(String nombre, Object valor) throws Exception {
        // get(0) throws when no parameter of that name exists, before anything is changed.
        Object old = App.sql("select par_valor from parametros where par_nombre = ?1", nombre).get(0);
        App.sql("update parametros set par_valor = ?1 where par_nombre = ?2", valor, nombre);
        return old;
    }

    @Test
    public void cashierLogsInAtTheBooth() throws Exception {
        // Other tests may have left the booth's shift open; this login must open a new one.
        App.sql("update sesiones set ses_hora_salida = current_timestamp where est_id = 1 and ses_hora_salida is null");
        App.Browser booth = new App.Browser("127.0.0.1");
        App.Response r = login(booth, "cajero", "cajero123");
        assertEquals(200, r.status);
        assertTrue(r.text().contains("nroPlaca2"));
        Object[] shift = openShift(1);
        // The shipped cashier is per_id 1; its new shift starts with base and cash 50000 and tax
        // 19.
        assertEquals(1, ((Number) shift[1]).intValue());
        assertEquals("50000", shift[2]);
        assertEquals("50000", shift[3]);
        assertEquals("19", shift[4]);
        assertNotNull(shift[5]);
    }

    @Test
    public void loginRefusals() throws Exception {
        App.Browser booth = new App.Browser("127.0.0.1");
        String page = booth.post("/login.do", "usuario", "", "clave", "", "android", "false").text();
        assertTrue(page.contains("Usuario es obligatorio") && page.contains("Clave es obligatorio"));
        assertTrue(login(booth, "nadie5", "x").text().contains("Usuario no identificado"));
        // An existing user is also refused as unidentified, the same as an unknown name.
        assertTrue(login(booth, "vigilante", "vigilante123").text().contains("Usuario no identificado"));
        page = login(booth, "cajero", "mala").text();
        // A wrong password shows the message and keeps the form with its clave field.
        assertTrue(page.contains("La clave es incorrecta") && page.contains("name=\"clave\""));
    }

    @Test
    public void secondLoginTakesOverTheShift() throws Exception {
        int a = cashier("relevo5a", "Raul", true);
        int b = cashier("relevo5b", "Rita", true);
        App.Browser first = new App.Browser("127.0.0.1");
        login(first, "relevo5a", "relevo5a123");
        Object[] shift = openShift(1);
        assertEquals(a, ((Number) shift[1]).intValue());
        // The same cashier elsewhere keeps the shift; the first browser's session ends.
        App.Browser second = new App.Browser("127.0.0.1");
        // The same user logging in again keeps the shift id but replaces ses_id_java, and the
        // first browser then sees no session.
        assertTrue(login(second, "relevo5a", "relevo5a123").text().contains("nroPlaca2"));
        Object[] again = openShift(1);
        assertEquals(shift[0], again[0]);
        assertNotEquals(shift[6], again[6]);
        assertTrue(first.get("/dashboard/inicio.do").text().contains("No hay una sesi"));
        // Another cashier closes it and opens their own.
        login(new App.Browser("127.0.0.1"), "relevo5b", "relevo5b123");
        Object[] closed = (Object[]) App.sql("select ses_hora_salida, ses_banco from sesiones where ses_id = ?1", shift[0]).get(0);
        assertNotNull(closed[0]);
        assertEquals("0", closed[1]);
        assertEquals(b, ((Number) openShift(1)[1]).intValue());
    }

    @Test
    public void firstLoginPasswordChange() throws Exception {
        // usu_logging false marks a user who has not logged in yet; nuevoUsuario.do finds them
        // only with the right password.
        int id = cashier("nuevo5", "Nora", false);
        App.Browser booth = new App.Browser("127.0.0.1");
        assertEquals("false", json(booth.post("/login/nuevoUsuario.do", "usuario", "nuevo5", "pass", "mala")).get("find"));
        JSONObject found = json(booth.post("/login/nuevoUsuario.do", "usuario", "nuevo5", "pass", "nuevo5123"));
        assertEquals("true", found.get("find"));
        // With UPDATE_KEY off, even the right password is not found. finally sets it to true, not
        // to a saved former value.
        App.sql("update system_conf set sys_enable = ?1 where sys_name = 'UPDATE_KEY'", false);
        try {
            assertEquals("false", json(booth.post("/login/nuevoUsuario.do", "usuario", "nuevo5", "pass", "nuevo5123")).get("find"));
        } finally {
            App.sql("update system_conf set sys_enable = ?1 where sys_name = 'UPDATE_KEY'", true);
        }
        assertEquals(Integer.toString(id), found.get("id"));
        assertTrue(json(booth.post("/login/cambioClave.do", "id", "" + id, "old", "mala", "new", "x")).has("error"));
        JSONObject ok = json(booth.post("/login/cambioClave.do", "id", "" + id, "old", "nuevo5123", "new", "clave5nueva"));
        assertTrue(ok.getString("ok").startsWith("La clave se actualiz"));
        Object[] row = (Object[]) App.sql("select usu_clave, usu_logging from usuarios where per_id = ?1", id).get(0);
        assertEquals("clave5nueva", Encrypter.decrypt((String) row[0]));
        assertEquals(Boolean.TRUE, row[1]);
        // After a change, usu_logging is true and the user is no longer found as new.
        assertEquals("false", json(booth.post("/login/nuevoUsuario.do", "usuario", "nuevo5", "pass", "clave5nueva")).get("find"));
    }

    @Test
    public void passwordReminderByEmail() throws Exception {
        int port;
        // Binding port 0 gets a free port, which is released and then given to GreenMail's SMTP
        // server.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail mail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        String sender = (String) App.sql("select par_valor from parametros where par_nombre = 'SMTP_SENDER'").get(0);
        String pass = (String) App.sql("select par_valor from parametros where par_nombre = 'SMTP_SENDER_PASS'").get(0);
        // GreenMail accepts the sender account with the decrypted SMTP_SENDER_PASS, so the
        // application's login to the mail server succeeds.
        mail.setUser(sender, sender, Encrypter.decrypt(pass));
        mail.start();
        Object old = parametro("SMTP_PORT", "" + port);
        try {
            App.Browser booth = new App.Browser("127.0.0.1");
            JSONObject r = json(booth.post("/login/enviarClave.do", "email", "cajero@innpark.local"));
            assertEquals("true", r.get("ok"));
            // Waits up to 5000 ms for one message, since sending can finish after the response.
            assertTrue(mail.waitForIncomingEmail(5000, 1));
            MimeMessage m = mail.getReceivedMessages()[0];
            assertEquals("cajero@innpark.local", m.getAllRecipients()[0].toString());
            assertEquals("Recordatorio de datos de ingreso", m.getSubject());
            String body = GreenMailUtil.getBody(m);
            // The reminder carries the user name and the plain password.
            assertTrue(body.contains("Usuario: cajero") && body.contains("cajero123"));
            // Unknown address, and a person who is no user: no mail.
            r = json(booth.post("/login/enviarClave.do", "email", "nadie5@innpark.local"));
            assertFalse(r.has("ok"));
            assertTrue(r.getString("respuesta").contains("no registrado"));
            // A known address whose person has no user gets "no pertenece", and no mail is sent.
            assertTrue(json(booth.post("/login/enviarClave.do", "email", "marta@cliente.local")).getString("respuesta").contains("no pertenece"));
            // Only the first request produced a message.
            assertEquals(1, mail.getReceivedMessages().length);
        } finally {
            parametro("SMTP_PORT", old);
            mail.stop();
        }
    }

    /**
     * Asserts a 200 response with no Location header, meaning no redirect, before parsing the body
     * as JSON.
     */
    static JSONObject json(App.Response r) {
        assertEquals(200, r.status);
        assertNull(r.header("Location"));
        return new JSONObject(r.text());
    }
}
