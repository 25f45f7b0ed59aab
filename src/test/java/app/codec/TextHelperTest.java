/*
 * Robolectric tests that fix TextHelper's expected behaviour: an HTTP helper run against a JDK
 * HttpServer on loopback, reflective setters driven by w.a_2 attributes, UTF-8 multi-byte decoders
 * and their rejection of malformed input, and conversions between CIE L*, luminance and ARGB. They
 * also cover a wrapper that retries once after a SecurityException, and the instance methods
 * exercised in implementedInterfaces.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.protobuf.InvalidProtocolBufferException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextHelperTest {

    /**
     * Each request gets a fresh connection to the server's own port, because an HttpURLConnection
     * serves a single exchange.
     */
    private static HttpURLConnection open(HttpServer server, String path) throws Exception {
        return (HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + path).openConnection();
    }

    @Test
    public void sendRequestPostsAndGets() throws Exception {
        // Port 0 lets the OS choose a free loopback port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // POST echoes its body after "got "; other methods get "hello ü", whose ü checks that
            // the response is decoded as UTF-8.
            byte[] body = exchange.getRequestMethod().equals("POST")
                    ? ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
                    : "hello ü".getBytes(StandardCharsets.UTF_8);
            // The length counts bytes: "hello ü" is 7 characters but 8 UTF-8 bytes. The /fail path
            // answers 500 to exercise error handling.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The echo shows that a lower-case "post" is still sent as a POST with its body.
            assertEquals("got {\"a\":1}", TextHelper.sendRequest(open(server, "/"), "post", "{\"a\":1}"));
            assertEquals("hello ü", TextHelper.sendRequest(open(server, "/"), "GET", null));
            // An IOException raised while reading must reach the caller.
            assertThrows(IOException.class, () -> TextHelper.readStreamAsString(new InputStream() {
                public int read() throws IOException {
                    throw new IOException();
                }
            }));
            // A 500 status must raise for both GET and POST, and PUT is expected to give null.
            assertThrows(Exception.class, () -> TextHelper.sendRequest(open(server, "/fail"), "GET", null));
            assertThrows(Exception.class, () -> TextHelper.sendRequest(open(server, "/fail"), "POST", "{}"));
            assertNull(TextHelper.sendRequest(open(server, "/"), "PUT", "{}"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void applyViewAnimationValueReachesTheSetter() {
        View view = new View(RuntimeEnvironment.getApplication());
        // ScrollX 7.9 arrives as 7, so an INT value is truncated, not rounded.
        TextHelper.applyViewAnimationValue(new w.a_2("ScrollX", w.a_2.Type.INT), view, new float[]{7.9f});
        assertEquals(7, view.getScrollX());
        TextHelper.applyViewAnimationValue(new w.a_2("Alpha", w.a_2.Type.FLOAT), view, new float[]{0.25f});
        assertEquals(0.25f, view.getAlpha(), 0f);
        // COLOR reads red, green, blue and alpha in 0..1. Green 0.5 becomes 186, which matches
        // 255·0.5^(1/2.2) rather than 128.
        TextHelper.applyViewAnimationValue(new w.a_2("BackgroundColor", w.a_2.Type.COLOR), view, new float[]{1f, 0.5f, 0f, 1f});
        assertEquals(Color.argb(255, 255, 186, 0), ((ColorDrawable) view.getBackground()).getColor());
        // In COLOR_DRAWABLE, blue 2 is clamped to 255, and alpha 0.5 becomes 127 with no curve
        // applied.
        TextHelper.applyViewAnimationValue(new w.a_2("Background", w.a_2.Type.COLOR_DRAWABLE), view, new float[]{0f, 0f, 2f, 0.5f});
        assertEquals(Color.argb(127, 0, 0, 255), ((ColorDrawable) view.getBackground()).getColor());
        TextHelper.applyViewAnimationValue(new w.a_2("Enabled", w.a_2.Type.BOOLEAN), view, new float[]{0.4f});
        assertEquals(false, view.isEnabled());
        TextHelper.applyViewAnimationValue(new w.a_2("TranslationX", w.a_2.Type.DIMENSION), view, new float[]{12f});
        assertEquals(12f, view.getTranslationX(), 0f);
        // A STRING attribute fed floats must throw rather than set anything.
        assertThrows(RuntimeException.class,
                () -> TextHelper.applyViewAnimationValue(new w.a_2("Text", w.a_2.Type.STRING), view, new float[]{0f}));
        // Clearing the log makes get(0) below the warning from this one call.
        ShadowLog.clear();
        TextHelper.applyViewAnimationValue(new w.a_2("Missing", w.a_2.Type.INT), view, new float[]{1f});
        assertTrue(ShadowLog.getLogsForTag("CustomSupport").get(0).msg.startsWith("no method setMissing on View"));
    }

    @Test
    public void clampByteAndUtf8Decoders() throws Exception {
        // Ints are bounded to 0..255: -5 gives 0 and 300 gives 255.
        assertEquals(0, TextHelper.clampByte(-5));
        assertEquals(100, TextHelper.clampByte(100));
        assertEquals(255, TextHelper.clampByte(300));
        char[] out = new char[2];
        // Each decoder writes into out at the given offset; the four-byte case fills both chars
        // with a surrogate pair.
        TextHelper.decodeUtf8Pair((byte) 0xC3, (byte) 0xA9, out, 0);
        assertEquals('é', out[0]);
        TextHelper.decodeUtf8Triple((byte) 0xE2, (byte) 0x82, (byte) 0xAC, out, 0);
        assertEquals('€', out[0]);
        TextHelper.decodeUtf8Quad((byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x80, out, 0);
        assertEquals("\uD83D\uDE00", new String(out));
        // By the UTF-8 rules, C1 BF is an overlong two-byte form, and C3 41 has a second byte
        // outside 80..BF.
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Pair((byte) 0xC1, (byte) 0xBF, out, 0));
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Pair((byte) 0xC3, (byte) 0x41, out, 0));
        // E0 9F 80 is overlong, ED A0 80 encodes a surrogate, and E2 82 C0 ends on a
        // non-continuation byte.
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Triple((byte) 0xE0, (byte) 0x9F, (byte) 0x80, out, 0));
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Triple((byte) 0xED, (byte) 0xA0, (byte) 0x80, out, 0));
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Triple((byte) 0xE2, (byte) 0x82, (byte) 0xC0, out, 0));
        // F0 8F is overlong, F4 90 goes past U+10FFFF, and a last byte of 20 is not a continuation
        // byte.
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Quad((byte) 0xF0, (byte) 0x8F, (byte) 0x80, (byte) 0x80, out, 0));
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Quad((byte) 0xF4, (byte) 0x90, (byte) 0x80, (byte) 0x80, out, 0));
        assertThrows(InvalidProtocolBufferException.class, () -> TextHelper.decodeUtf8Quad((byte) 0xF0, (byte) 0x9F, (byte) 0x98, (byte) 0x20, out, 0));
        assertTrue(TextHelper.isAsciiByte((byte) 0x7F));
        assertTrue(!TextHelper.isAsciiByte((byte) 0x80));
    }

    @Test
    public void colourFunctions() {
        // L* 0.5 and 99.5 are expected to give exact black and exact white.
        assertEquals(Color.BLACK, TextHelper.labLightnessToArgb(0.5f));
        assertEquals(Color.WHITE, TextHelper.labLightnessToArgb(99.5f));
        // L* 50 must give a neutral grey near 119. That matches Y = ((50+16)/116)^3 ≈ 0.1842
        // encoded with the sRGB curve, about 118.9.
        int gray = TextHelper.labLightnessToArgb(50f);
        assertEquals(Color.red(gray), Color.green(gray));
        assertEquals(119, Color.red(gray), 1);
        assertEquals(100f, TextHelper.argbChannelToLinear(255), 0.001f);
        // The expected value matches the linear sRGB segment: 10/255 ≈ 0.0392 lies under 0.04045,
        // and 0.0392/12.92·100 ≈ 0.3035.
        assertEquals(0.3035f, TextHelper.argbChannelToLinear(10), 0.0001f);
        assertEquals(100f, TextHelper.labLightnessToLuminance(100f), 0.001f);
        assertEquals(18.42f, TextHelper.labLightnessToLuminance(50f), 0.01f);
        assertEquals(0.5f / (24389f / 27f) * 100f, TextHelper.labLightnessToLuminance(0.5f), 0.0001f);
    }

    @Test
    public void callWithClearedIdentityRetriesOnce() {
        AtomicInteger calls = new AtomicInteger();
        // The first call throws and the second succeeds, so the wrapper must retry exactly once,
        // leaving calls at 2; if the retry fails too, the exception reaches the caller.
        assertEquals("ok", TextHelper.callWithClearedIdentity(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new SecurityException("denied");
            }
            return "ok";
        }));
        assertEquals(2, calls.get());
        assertThrows(SecurityException.class, () -> TextHelper.callWithClearedIdentity(() -> {
            throw new SecurityException("denied");
        }));
    }

    @Test
    public void implementedInterfaces() throws Exception {
        TextHelper helper = new TextHelper();
        assertArrayEquals(new byte[]{2, 3, 0}, helper.d(new byte[]{1, 2, 3}, 1, 3));
        Context context = RuntimeEnvironment.getApplication();
        u8.a_2 type = new u8.a_2() { };
        // The container answers Context.class with the application and every other class with the
        // stub, so the two fields checked below show which lookup fed each.
        s8.a_2 built = (s8.a_2) helper.b(new w8.c_2() {
            @Override
            public <T> T a(Class<T> klass) {
                return klass.cast(klass == Context.class ? context : type);
            }
        });
        assertEquals(context, built.context);
        assertEquals(type, built.a);
        assertEquals(3f, (Float) helper.h(() -> 1.5, 2f), 0f);
        assertTrue(helper.f() instanceof java.util.concurrent.ConcurrentHashMap);
        // Two get calls must give distinct executors; the one kept is shut down so its threads do
        // not outlive the test.
        ExecutorService executor = (ExecutorService) helper.get();
        assertTrue(executor != helper.get());
        executor.shutdown();
        l7_2.s.current = new k7_2(42);
        assertEquals(42, helper.I());
        assertNull(helper.g("a", "b"));
        assertEquals("REMOVED_TASK", TextHelper.removedTaskError.toString());
    }
}
