// Replacement for the outside HTTP services the code names by plain address (AccuWeather
// dataservice, pv.sohu.com, OpenWeatherMap, ...). Not a copy of any service: a loopback server that
// answers each GET from a data file it is given, found by the request's host and path:
//   <dir>/<host><path>@<q>   when the request has a q parameter and that file exists,
//   <dir>/<host><path>       otherwise,
// and 404 when neither exists. The code's URLs stay unchanged: a JVM hosts file
// (-Djdk.net.hosts.file) maps the service names to 127.0.0.1, and the server listens on port 80.
// Where port 80 cannot be bound, it listens on a free port and becomes the JVM's HTTP proxy.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReplacementServer {
    private final File dir;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ReplacementServer(File dir) throws IOException {
        this.dir = dir;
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

    /** Starts a server answering from the files under dir. */
    public static ReplacementServer start(File dir) throws IOException {
        return new ReplacementServer(dir);
    }

    /** The URLs asked so far ("http://host/path?query"), in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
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
        requests.add("http://" + host + path + (query != null ? "?" + query : ""));
        File file = null;
        String q = param(query, "q");
        if (q != null) {
            file = new File(dir, host + path + "@" + q);
        }
        if (file == null || !file.isFile()) {
            file = new File(dir, host + path);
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
