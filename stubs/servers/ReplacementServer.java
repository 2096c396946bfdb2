// Replacement for the outside HTTP services the code names by plain address (AccuWeather
// dataservice, pv.sohu.com, OpenWeatherMap, ...). Not a copy of any service: a loopback server that
// answers each GET from a data file it is given, found by the request's host and path in the first
// data folder <dir> that holds it:
//   <dir>/<host><path>@<q>   when the request has a q parameter and that file exists,
//   <dir>/<host><path>       otherwise,
// and 404 when none exists. The code's URLs stay unchanged: a JVM hosts file
// (-Djdk.net.hosts.file) maps the service names to 127.0.0.1, and the server listens on port 80.
// Where port 80 cannot be bound, it listens on a free port and becomes the JVM's HTTP proxy.
// startHttps does the same for https addresses: port 443 (else a free port behind a CONNECT
// tunnel that becomes the JVM's HTTPS proxy), with a certificate keytool makes at start for the
// names of the hosts file; while it runs, the JVM's HTTPS connections trust that certificate.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class ReplacementServer {
    private final File[] dirs;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket tunnel;
    private SSLSocketFactory previousFactory;

    private ReplacementServer(File[] dirs) throws IOException {
        this.dirs = dirs;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (IOException e) {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.getAddress().getPort()));
        }
        server = s;
        server.createContext("/", this::answer);
        server.start();
    }

    private ReplacementServer(File dir, SSLContext tls) throws IOException {
        this.dirs = new File[]{dir};
        HttpsServer s;
        try {
            s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (IOException e) {
            s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
            final int target = s.getAddress().getPort();
            Thread t = new Thread(() -> tunnel(target));
            t.setDaemon(true);
            t.start();
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        }
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        server = s;
        server.createContext("/", this::answer);
        server.start();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Starts a server answering from the files under dirs. */
    public static ReplacementServer start(File... dirs) throws IOException {
        return new ReplacementServer(dirs);
    }

    /** Starts an HTTPS server answering from the files under dir, for the names of the hosts file. */
    public static ReplacementServer startHttps(File dir) throws Exception {
        File store = File.createTempFile("replacement", ".p12");
        store.delete();
        StringBuilder names = new StringBuilder("SAN=dns:localhost");
        for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file")).toPath())) {
            String[] entry = line.trim().split("\\s+");
            if (entry.length > 1 && !entry[0].startsWith("#")) {
                names.append(",dns:").append(entry[1]);
            }
        }
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", names.toString(), "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "replacement").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "replacement".toCharArray());
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "replacement".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return new ReplacementServer(dir, tls);
    }

    /** The HTTPS proxy: answers each CONNECT and then passes the bytes both ways to the server. */
    private void tunnel(int target) {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int last = 0, c; (c = in.read()) >= 0; ) {
                    last = last << 8 | c;
                    if (last == 0x0d0a0d0a) {
                        break;
                    }
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), target);
                pipe(in, upstream.getOutputStream(), upstream);
                pipe(upstream.getInputStream(), client.getOutputStream(), client);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket closeAtEnd) {
        Thread t = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (IOException ignored) {
            }
            try {
                closeAtEnd.close();
            } catch (IOException ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** The URLs asked so far ("http://host/path?query", or https), in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        if (server instanceof HttpsServer) {
            HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
            if (tunnel != null) {
                try {
                    tunnel.close();
                } catch (IOException ignored) {
                }
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
            return;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String path = uri.getRawPath();
        String query = uri.getRawQuery();
        requests.add((exchange instanceof HttpsExchange ? "https://" : "http://") + host + path + (query != null ? "?" + query : ""));
        File file = null;
        File dir = null;
        String q = param(query, "q");
        for (int i = 0; i < dirs.length && (file == null || !file.isFile()); i++) {
            dir = dirs[i];
            file = q != null ? new File(dir, host + path + "@" + q) : null;
            if (file == null || !file.isFile()) {
                file = new File(dir, host + path);
            }
        }
        byte[] body;
        int status;
        if (host != null && file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
            body = Files.readAllBytes(file.toPath());
            status = 200;
        } else {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type",
                body.length > 0 && (body[0] == '{' || body[0] == '[') ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
