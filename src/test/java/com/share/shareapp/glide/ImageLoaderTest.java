/*
 * Checks that ImageLoader.loadFromServers tries its server list in order with the same key. A
 * loopback HttpServer answers 404 under /down/ and serves a 4x4 red PNG under /mirror/, and it
 * records every requested path. With the main looper paused, the test polls while idling the
 * looper until the view shows a bitmap. It then checks the request order and one decoded pixel.
 */
package com.share.shareapp.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Loading from a list of mirror servers (VideoRingWallpaperTabActivity and WallpaperSuggestAdapater
 * call it with JniUtils.getUhdServer()): a server that fails hands the same key to the next one.
 * Due: the same through those screens once they join the build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImageLoaderTest {
    /**
     * Created in the test and stopped in stop, so the port is released even when an assertion
     * fails.
     */
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void aFailingServerHandsTheKeyToTheNextOne() throws Exception {
        // A 4x4 image filled with opaque red and encoded as PNG gives a tiny body whose pixel
        // colour is easy to check after decoding.
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] body = png.toByteArray();
        final List<String> asked = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records each request path in arrival order; the assertion below relies on that
            // order.
            asked.add(exchange.getRequestURI().getPath());
            boolean mirror = exchange.getRequestURI().getPath().startsWith("/mirror/");
            // A length of -1 sends a 404 with no body; the mirror path gets 200 and the full PNG
            // length.
            exchange.sendResponseHeaders(mirror ? 200 : 404, mirror ? body.length : -1);
            if (mirror) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Glide waits for a target view's size before it loads, so giving the view a 40x40 layout
        // lets the request start.
        view.layout(0, 0, 40, 40);
        ImageLoader.getInstance().loadFromServers(new String[]{base + "/down/", base + "/mirror/"}, "cover.png", view);
        // Polls for up to 100 rounds of 50 ms, about five seconds, idling the paused main looper
        // each time so results posted to it are applied.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The failing /down/ server is asked first, and the mirror then gets the same "cover.png"
        // key.
        assertEquals("[/down/cover.png, /mirror/cover.png]", asked.toString());
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // Opaque red read back at pixel (1,1) shows that the view holds the decoded bytes the
        // mirror served.
        assertEquals(0xffff0000, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
    }
}
