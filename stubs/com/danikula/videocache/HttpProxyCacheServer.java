// Replacement for AndroidVideoCache (com.danikula.videocache), not served by Maven Central; written
// from its callers. A small HTTP proxy on loopback: getProxyUrl hands the player a local URL (or the
// cached file once complete); the proxy fetches the real URL, streams it to the player and writes it
// to the cache folder at the same time, keeping the folder under maxCacheSize (oldest files go first).
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Unlike the library, each player connection starts its own fetch of the source, with no download
 * shared between connections for one URL. Only a whole 200 reply fills the cache, while the
 * library also fills it from range requests whose offset lies near the cached end.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final long maxCacheSize;
    private final FileNameGenerator nameGenerator;
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.maxCacheSize = builder.maxCacheSize;
        this.nameGenerator = builder.nameGenerator;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(new Runnable() {
                public void run() {
                    acceptLoop();
                }
            }, "video-cache-proxy");
            accept.setDaemon(true);
            accept.start();
        } catch (IOException e) {
            // If the loopback socket cannot be opened, the server is still built with no proxy,
            // and getProxyUrl hands back the source URL unchanged; the library's constructor
            // throws IllegalStateException in this case.
            serverSocket = null;
        }
    }

    /** The cached file's URI when the whole file is cached, else the proxy's URL for url. */
    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        if (serverSocket == null) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public void shutdown() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, nameGenerator.generate(url));
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String requestLine = reader.readLine();
            String range = null;
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                if (line.toLowerCase().startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }
            if (requestLine == null) {
                return;
            }
            String path = requestLine.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) {
                conn.setRequestProperty("Range", range);
            }
            int code = conn.getResponseCode();
            OutputStream out = socket.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + conn.getResponseMessage() + "\r\n");
            if (conn.getContentType() != null) {
                head.append("Content-Type: ").append(conn.getContentType()).append("\r\n");
            }
            if (conn.getContentLength() >= 0) {
                head.append("Content-Length: ").append(conn.getContentLength()).append("\r\n");
            }
            String contentRange = conn.getHeaderField("Content-Range");
            if (contentRange != null) {
                head.append("Content-Range: ").append(contentRange).append("\r\n");
            }
            head.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            // Only a whole response (200) is written to the cache; ranges pass through.
            File part = code == 200 ? new File(cacheRoot, nameGenerator.generate(url) + ".download") : null;
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            OutputStream file = part != null ? new FileOutputStream(part) : null;
            boolean complete = false;
            try {
                byte[] buf = new byte[8192];
                int n;
                while (in != null && (n = in.read(buf)) != -1) {
                    if (file != null) {
                        file.write(buf, 0, n);
                    }
                    out.write(buf, 0, n);
                }
                complete = true;
            } finally {
                if (file != null) {
                    file.close();
                    if (complete && part.renameTo(cacheFile(url))) {
                        trim();
                    } else {
                        part.delete();
                    }
                }
                conn.disconnect();
            }
            out.flush();
        } catch (IOException ignored) {
            // the player closed the connection or the source failed; the player sees the stream end
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
            if (total > maxCacheSize && !f.getName().endsWith(".download")) {
                f.delete();
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;
        private FileNameGenerator nameGenerator;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
            nameGenerator = new FileNameGenerator() {
                public String generate(String url) {
                    // Default cache names are the URL's hash in hex plus its last path segment,
                    // with every character outside letters, digits, dot, underscore and hyphen
                    // turned into an underscore; the library's default names are MD5 hashes of the
                    // URL.
                    return Integer.toHexString(url.hashCode()) + url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
                }
            };
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long bytes) {
            maxCacheSize = bytes;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            nameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
