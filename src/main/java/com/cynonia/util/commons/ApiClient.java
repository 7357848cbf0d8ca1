/*
 * HTTP client for the customer API. getToken POSTs the facility credentials as JSON, and
 * findClient sends a GET authorised with the returned key as a Bearer token. Both build their
 * connection through open, which sets the timeouts and the Accept header, and both parse the reply
 * through read, which turns the body into a JSONObject or throws.
 */
package com.cynonia.util.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

// Customer API (Smileasy): POST {endp}/token -> {token:{key,dateTill}}; GET {endp}/clients?tipo=&nro= (Bearer key) -> client, 404 if unknown.
public class ApiClient {

    public JSONObject getToken(String endpoint, String facility, String password) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        JSONObject body = new JSONObject();
        body.put("facility", facility);
        body.put("password", password);
        HttpURLConnection con = open(endpoint + "/token");
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = con.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(con);
    }

    public JSONObject findClient(String endpoint, String key, String tipoDcto, String nroDcto) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        // Both query values are URL-encoded, so spaces or an & in a document number cannot break
        // the query string.
        HttpURLConnection con = open(endpoint + "/clients?tipo=" + URLEncoder.encode(tipoDcto, "UTF-8") + "&nro=" + URLEncoder.encode(nroDcto, "UTF-8"));
        con.setRequestProperty("Authorization", "Bearer " + key);
        return read(con);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Allows 5 s to connect and 10 s to read; a timeout surfaces as a SocketTimeoutException,
        // which is an IOException.
        con.setConnectTimeout(5000);
        con.setReadTimeout(10000);
        con.setRequestProperty("Accept", "application/json");
        return con;
    }

    private JSONObject read(HttpURLConnection con) throws IOException {
        int code = con.getResponseCode();
        // For status 400 and above the body is on the error stream, and getInputStream would
        // throw; a null stream means there is no body to read.
        InputStream is = code < 400 ? con.getInputStream() : con.getErrorStream();
        if (is == null) {
            throw new IOException("HTTP " + code);
        }
        try (InputStream in = is) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // 404 is parsed like a success, so an unknown client comes back as the server's JSON
            // body instead of an exception. Any other error code throws with the body in the
            // message.
            if (code >= 400 && code != 404) {
                throw new IOException("HTTP " + code + ": " + text);
            }
            return new JSONObject(text);
        }
    }
}
