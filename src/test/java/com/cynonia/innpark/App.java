package com.cynonia.innpark;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;
import javax.persistence.Query;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The war started once per run in an embedded Jetty on 127.0.0.1, and a browser-like client. */
public final class App {

    public static final String CONTEXT = "/innpark";
    private static Server server;
    private static int port;

    /**
     * Synchronized so that two first callers cannot start two servers; later calls only return the
     * stored port.
     */
    public static synchronized int port() throws Exception {
        if (server == null) {
            new java.io.File("target").mkdirs();
            server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("127.0.0.1");
            server.addConnector(connector);
            WebAppContext context = new WebAppContext("src/main/webapp", CONTEXT);
            // Parent-first class loading, so the webapp uses classes from the test classpath.
            context.setParentLoaderPriority(true);
            // Limits the container-classpath jars the webapp scans to struts-taglib jars, which is
            // where their tag library descriptors are found for JSP compilation.
            context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-taglib-[^/]*\\.jar$");
            // The Jasper initializer, the instance manager and the initializer starter together
            // let JSP pages compile and run under the embedded server.
            context.setAttribute("org.eclipse.jetty.containerInitializers",
                    Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            context.addBean(new ServletContainerInitializersStarter(context), true);
            server.setHandler(context);
            server.start();
            // No port was configured, so the connector bound a free one; getLocalPort only reports
            // it after start.
            port = connector.getLocalPort();
        }
        return port;
    }

    /** Runs one native statement (values as ?1, ?2...) on the application's database; a select gives its rows. */
    public static List<?> sql(String statement, Object... values) throws Exception {
        // Ensures the webapp has started before the database is touched, the same order every
        // Browser request gets.
        port();
        EntityManager em = Persistence.createEntityManagerFactory("INNCPU").createEntityManager();
        try {
            Query q = em.createNativeQuery(statement);
            // Values bind to ?1, ?2 and so on in the order given.
            for (int i = 0; i < values.length; i++) {
                q.setParameter(i + 1, values[i]);
            }
            // A statement that starts with select (any case, leading spaces ignored) returns its
            // rows. Anything else, including a statement starting with with, runs through
            // executeUpdate in its own transaction and returns null.
            if (statement.trim().toLowerCase().startsWith("select")) {
                return q.getResultList();
            }
            em.getTransaction().begin();
            q.executeUpdate();
            em.getTransaction().commit();
            return null;
        } finally {
            em.close();
        }
    }

    /** A browser at one station's IP (127.0.0.x), keeping its session cookie. */
    public static class Browser {
        final String ip;
        /**
         * The name=value part of the last JSESSIONID received, sent back on every later request.
         */
        String cookie;

        public Browser(String ip) {
            this.ip = ip;
        }

        public Response get(String path) throws Exception {
            return send("GET", path, null);
        }

        /** POSTs form fields given as name, value, name, value... */
        public Response post(String path, String... fields) throws Exception {
            StringBuilder body = new StringBuilder();
            // Fields are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException.
            // Only values are URL-encoded; names go as given, so ("placa", "ABC 123") gives the
            // body placa=ABC+123.
            for (int i = 0; i < fields.length; i += 2) {
                body.append(body.length() > 0 ? "&" : "").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            return send("POST", path, body.toString());
        }

        private Response send(String method, String path, String body) throws Exception {
            int p = port();
            try (Socket socket = new Socket()) {
                // Binding to this browser's IP makes it the request's remote address as the
                // application sees it; port 0 picks any free local port.
                socket.bind(new InetSocketAddress(ip, 0));
                socket.connect(new InetSocketAddress("127.0.0.1", p));
                socket.setSoTimeout(60000);
                // HTTP/1.0 without keep-alive makes the server close the connection after
                // replying, which is what lets transferTo below read to end of stream.
                StringBuilder head = new StringBuilder(method + " " + CONTEXT + path + " HTTP/1.0\r\nHost: 127.0.0.1:" + p + "\r\n");
                if (cookie != null) {
                    head.append("Cookie: ").append(cookie).append("\r\n");
                }
                byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                if (body != null) {
                    // Content-Length counts the UTF-8 bytes of the body, not its characters.
                    head.append("Content-Type: application/x-www-form-urlencoded\r\nContent-Length: ").append(data.length).append("\r\n");
                }
                OutputStream out = socket.getOutputStream();
                // Headers are written as ISO-8859-1, the HTTP header charset.
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(data);
                out.flush();
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                in.transferTo(all);
                Response r = new Response(all.toByteArray());
                // header returns only the first Set-Cookie line. The cookie is replaced only when
                // that line is a JSESSIONID, and only the part before the first ; is kept, so
                // attributes such as Path are dropped.
                String set = r.header("Set-Cookie");
                if (set != null && set.startsWith("JSESSIONID")) {
                    cookie = set.split(";")[0];
                }
                return r;
            }
        }
    }

    public static class Response {
        public final int status;
        public final String head;
        public final byte[] body;

        Response(byte[] raw) {
            // ISO-8859-1 maps each byte to exactly one char, so positions in text equal byte
            // offsets in raw; that is why end + 4 can slice the body from the raw bytes.
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            // A reply with no blank line gives -1 here, and the substring below throws.
            int end = text.indexOf("\r\n\r\n");
            head = text.substring(0, end);
            body = Arrays.copyOfRange(raw, end + 4, raw.length);
            // The status is the second space-separated token of the status line, for example 200
            // in "HTTP/1.1 200 OK".
            status = Integer.parseInt(head.split(" ")[1]);
        }

        public String header(String name) {
            for (String line : head.split("\r\n")) {
                // Names match without regard to case. substring skips the name and its colon, and
                // trim drops the space, so "Set-Cookie: JSESSIONID=x; Path=/" gives "JSESSIONID=x;
                // Path=/".
                if (line.toLowerCase().startsWith(name.toLowerCase() + ":")) {
                    return line.substring(name.length() + 1).trim();
                }
            }
            return null;
        }

        public String text() {
            // The body is decoded as UTF-8 whatever charset the response header declares.
            return new String(body, StandardCharsets.UTF_8);
        }
    }
}
