// Stands for the MPOP print agent of a station: TCP at the station's IP on Parametro SOCKET_PORT (FacturaFile.sendToMpop).
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each connection: read until the client goes quiet (it never shuts down its output), keep the job, answer "OK", close. */
public class MpopAgent implements Closeable {

    public final List<String> jobs = Collections.synchronizedList(new ArrayList<>());
    private final ServerSocket server;
    private final PrintStream out;
    private final Thread thread;

    private MpopAgent(String host, int port, String file) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(host));
        out = file == null ? System.out : new PrintStream(new FileOutputStream(file, true), true, Charset.defaultCharset());
        thread = new Thread(this::loop, "mpop-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    public static MpopAgent start(String host, int port, String file) throws IOException {
        return new MpopAgent(host, port, file);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void loop() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(300);
                InputStream in = s.getInputStream();
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                long deadline = System.currentTimeMillis() + 5000;
                while (true) {
                    try {
                        int n = in.read(buf);
                        if (n < 0) break;
                        job.write(buf, 0, n);
                    } catch (SocketTimeoutException e) {
                        if (job.size() > 0 || System.currentTimeMillis() > deadline) break;
                    }
                }
                String text = job.toString(Charset.defaultCharset());
                // Jobs are only recorded and logged, nothing is printed, and every job is answered
                // OK whatever its content.
                jobs.add(text);
                synchronized (out) {
                    out.println("=== MPOP job from " + s.getInetAddress().getHostAddress() + " (" + job.size() + " bytes)");
                    out.println(text);
                }
                s.getOutputStream().write("OK".getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (out != System.out) out.close();
    }

    // java stubs.MpopAgent <port> [host=127.0.0.1] [outFile]
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "9100");
        MpopAgent agent = start(args.length > 1 ? args[1] : "127.0.0.1", port, args.length > 2 ? args[2] : null);
        System.out.println("MPOP agent on " + (args.length > 1 ? args[1] : "127.0.0.1") + ":" + agent.getPort());
        agent.thread.join();
    }
}
