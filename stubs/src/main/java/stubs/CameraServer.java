// Stands for the station IP cameras (GET http://<ip>/<capturaJPEG>) and the Hikvision ANPR camera's output contact (OpenContact).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Any GET answers a generated 320x240 JPEG (with Content-Length); requests under /ISAPI/System/IO/outputs/ are recorded and answered 200, auth ignored. */
public class CameraServer implements Closeable {

    public static final String OUTPUTS = "/ISAPI/System/IO/outputs/";
    /** Recorded contact requests: "METHOD path body". */
    public final List<String> contactos = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    private CameraServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CameraServer start(int port) throws IOException {
        return new CameraServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body;
        if (path.startsWith(OUTPUTS)) {
            String sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String rec = method + " " + path + " " + sent;
            contactos.add(rec);
            System.out.println("CONTACT " + rec);
            // Every contact request gets status OK, whatever its body holds; the body is recorded
            // but never checked.
            body = "<ResponseStatus><statusCode>1</statusCode><statusString>OK</statusString></ResponseStatus>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/xml");
        } else if ("GET".equals(method)) {
            body = jpeg(path);
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] jpeg(String path) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect(100, 140, 120, 40);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        // Every snapshot shows the same fixed plate text with the path and the current time, not a
        // real camera view.
        g.drawString("ABC123", 115, 168);
        g.setColor(Color.YELLOW);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.drawString(path, 10, 20);
        g.drawString(new Date().toString(), 10, 36);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", bos);
        return bos.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // java stubs.CameraServer [port=8091]
    public static void main(String[] args) throws Exception {
        CameraServer cam = start(Integer.parseInt(args.length > 0 ? args[0] : "8091"));
        System.out.println("Camera server on 127.0.0.1:" + cam.getPort());
    }
}
