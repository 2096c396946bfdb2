/*
 * Exercises the fetcher made by OkHttpUrlLoader.Factory against a loopback HttpServer. The server
 * echoes the request's X-Key header as the body and answers 200 only for /img. fetch builds a
 * GlideUrl that carries an X-Key header and takes the DataFetcher from the loader. It turns the
 * asynchronous callback into a CompletableFuture, so it returns the body text on success or the
 * exception on failure.
 */
package com.share.shareapp.glide.support;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;

/** Glide's OkHttp loader against a loopback server that answers /img with the request's X-Key header, else 404. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpFetcherTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // The server binds the loopback address on a free port; fetch reads both back to build the
        // URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf makes a missing header produce the body "null" instead of throwing.
            byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("X-Key")).getBytes();
            // The echoed body is sent with the 404 as well, so the failure test checks only the
            // status code.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/img") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Object fetch(String path) throws Exception {
        GlideUrl url = new GlideUrl("http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + path, new LazyHeaders.Builder().addHeader("X-Key", "k1").build());
        // Null is passed for the multi-model factory and for the options, with a 10x10 size; only
        // the fetcher of the resulting load data is used.
        DataFetcher<InputStream> fetcher = new OkHttpUrlLoader.Factory(new OkHttpClient()).build(null)
                .buildLoadData(url, 10, 10, null).fetcher;
        CompletableFuture<Object> result = new CompletableFuture<>();
        // Both callbacks complete the same future, so fetch returns a String on success and an
        // Exception on failure, and the tests cast accordingly.
        fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            public void onDataReady(InputStream data) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Reads the whole stream inside the callback, before cleanup runs.
                    data.transferTo(out);
                    result.complete(out.toString());
                } catch (Exception e) {
                    result.complete(e);
                }
            }

            public void onLoadFailed(Exception e) {
                result.complete(e);
            }
        });
        // Waits at most 10 seconds; if neither callback fires, get throws a TimeoutException and
        // the test fails.
        Object got = result.get(10, TimeUnit.SECONDS);
        fetcher.cleanup();
        return got;
    }

    @Test
    public void imageBytesArriveWithTheUrlsHeadersSent() throws Exception {
        // A body of "k1" proves the header set on the GlideUrl was sent with the request.
        assertEquals("k1", fetch("/img"));
    }

    @Test
    public void aNonSuccessStatusFailsWithItsCode() throws Exception {
        // A 404 reaches onLoadFailed as Glide's HttpException carrying that status code.
        assertEquals(404, ((HttpException) fetch("/missing")).getStatusCode());
    }
}
