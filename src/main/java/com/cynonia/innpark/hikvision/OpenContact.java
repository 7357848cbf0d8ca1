/*
 * Runs on its own thread once start() is called, so the caller is not blocked while the relay is
 * pulsed: run sends a high state, sleeps the given milliseconds, then sends a low state, each
 * through trigger. Both requests are separate HTTP calls built from the same camera record, and
 * any exception ends the pulse and is only logged.
 */
package com.cynonia.innpark.hikvision;

import com.cynonia.innpark.beans.HkAnpr;
import com.cynonia.util.log.LoggerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

// Pulses the ANPR camera's alarm output 1 (ISAPI PUT /ISAPI/System/IO/outputs/1/trigger): high, wait, low.
public class OpenContact extends Thread {

    private final HkAnpr camara;
    private final int millis;

    public OpenContact(HkAnpr camara, int millis) {
        this.camara = camara;
        this.millis = millis;
    }

    @Override
    public void run() {
        try {
            // An exception here skips both the wait and the low request.
            trigger("high");
            Thread.sleep(millis);
            trigger("low");
        } catch (Exception ex) {
            LoggerManager.logException(ex);
        }
    }

    private void trigger(String estado) throws IOException {
        // The port is appended only when set; otherwise the URL carries the host alone and HTTP
        // uses its default port.
        String host = camara.getIp() + (camara.getPort() != null ? ":" + camara.getPort() : "");
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + host + "/ISAPI/System/IO/outputs/1/trigger").openConnection();
        con.setConnectTimeout(3000);
        con.setReadTimeout(5000);
        con.setRequestMethod("PUT");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/xml");
        // With the digest flag, the authenticator supplies the credentials when the camera answers
        // with a challenge; otherwise a Basic header is sent up front with the user and password
        // joined by a colon.
        if (Boolean.TRUE.equals(camara.getDigiest())) {
            con.setAuthenticator(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(camara.getUser(), camara.getPassword().toCharArray());
                }
            });
        } else {
            String credenciales = camara.getUser() + ":" + camara.getPassword();
            con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credenciales.getBytes(StandardCharsets.UTF_8)));
        }
        try (OutputStream os = con.getOutputStream()) {
            os.write(("<IOPortData><outputState>" + estado + "</outputState></IOPortData>").getBytes(StandardCharsets.UTF_8));
        }
        int code = con.getResponseCode();
        // The body is read to the end and closed so the underlying connection can be reused; error
        // responses are read from the error stream.
        InputStream is = code < 400 ? con.getInputStream() : con.getErrorStream();
        if (is != null) {
            is.readAllBytes();
            is.close();
        }
        // Only codes below 300 count as success, so a redirect also throws here.
        if (code >= 300) {
            throw new IOException("ANPR " + host + " output " + estado + ": HTTP " + code);
        }
    }
}
