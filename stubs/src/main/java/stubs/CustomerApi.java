// Stands for the Smileasy customer API that ApiClient calls (SystemConf SMILEASY, Parametro smileasy_endp = http://127.0.0.1:<port>/api).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomerApi implements Closeable {

    /** Clients by "tipo:nro" -> {id, email, razonSocial, nombre, apellido}. */
    public final Map<String, String[]> clientes = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final HttpServer server;
    private final String facility;
    private final String password;

    private CustomerApi(int port, String facility, String password) throws IOException {
        this.facility = facility;
        this.password = password;
        // Three clients are seeded as fixed data; any other tipo:nro pair gets a 404.
        clientes.put("CC:1020304050", new String[]{"101", "laura.gomez@example.com", "Laura Gomez Ruiz", "Laura", "Gomez Ruiz"});
        clientes.put("CC:79111222", new String[]{"102", "carlos.perez@example.com", "Carlos Perez", "Carlos", "Perez"});
        clientes.put("NIT:900123456", new String[]{"103", "facturacion@transandinos.example.com", "Transportes Andinos SAS", "", ""});
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/token", this::token);
        server.createContext("/api/clients", this::client);
        server.start();
    }

    /** facility/password null: any credentials get a token. */
    public static CustomerApi start(int port, String facility, String password) throws IOException {
        return new CustomerApi(port, facility, password);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void token(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod())
                || (facility != null && !facility.equals(field(body, "facility")))
                || (password != null && !password.equals(field(body, "password")))) {
            send(ex, 401, "{\"error\":\"credenciales\"}");
            return;
        }
        String key = UUID.randomUUID().toString();
        tokens.add(key);
        String till = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() + 3600000L));
        send(ex, 200, "{\"token\":{\"key\":\"" + key + "\",\"dateTill\":\"" + till + "\"}}");
    }

    private void client(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            send(ex, 401, "{\"error\":\"token\"}");
            return;
        }
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        String[] c = clientes.get(q.get("tipo") + ":" + q.get("nro"));
        if (c == null) {
            send(ex, 404, "{\"id\":null}");
            return;
        }
        send(ex, 200, "{\"id\":" + c[0] + ",\"email\":" + str(c[1]) + ",\"razonSocial\":" + str(c[2])
                + ",\"nombre\":" + str(c[3]) + ",\"apellido\":" + str(c[4]) + "}");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // java stubs.CustomerApi [port=8093] [facility password]
    public static void main(String[] args) throws Exception {
        CustomerApi api = start(Integer.parseInt(args.length > 0 ? args[0] : "8093"),
                args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        System.out.println("Customer API on http://127.0.0.1:" + api.getPort() + "/api");
    }
}
