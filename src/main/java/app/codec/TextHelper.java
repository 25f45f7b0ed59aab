/*
 * Gathers unrelated helpers: sending HTTP requests and reading their bodies as text, pushing
 * animated values into View setters by reflection, decoding multi-byte UTF-8 sequences into chars,
 * and converting between lightness, luminance and colors. sendRequest relies on
 * readStreamAsString, and both go through the static responseBody field, which holds whatever body
 * was read last. The same class also implements several small interfaces, and each public static
 * instance exposes one of those roles.
 */
package app.codec;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.constraintlayout.motion.widget.Debug;
import androidx.core.graphics.ColorUtils;

import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Every instance carries every interface method. The static fields below pick one role each by
 * their declared type, and the constructors keep no state.
 */
public class TextHelper implements f3_2, b7.b_2, b7.c3_2, na.a_2, e4.e_2, o9.i_2, p2.a0_2, q6.b_2, w8.d {

    public static final b7.b_2 defaultFactory = new TextHelper();

    public static final b7.c3_2 defaultResolver = new TextHelper();

    /**
     * Shared mutable state with no synchronization. readStreamAsString overwrites it on each
     * successful read, and sendRequest returns its value after reading.
     */
    public static String responseBody;

    /**
     * This array and gaParamAliases each hold fourteen entries, so an index in one lines up with
     * the same index in the other. "_sno" and "_sid" appear twice in the alias list.
     */
    public static final String[] firebaseReservedNames = {
            "firebase_last_notification", "first_open_time", "first_visit_time", "last_deep_link_referrer",
            "user_id",
            "first_open_after_install",
            "lifetime_user_engagement", "session_user_engagement", "non_personalized_ads", "ga_session_number",
            "ga_session_id",
            "last_gclid", "session_number", "session_id"
    };

    public static final String[] gaParamAliases = {
            "_ln", "_fot", "_fvt", "_ldl",
            "_id",
            "_fi",
            "_lte", "_se", "_npa", "_sno",
            "_sid",
            "_lgclid", "_sno", "_sid"
    };

    public static final float[][] rgbToLinearMatrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };

    public static final float[][] linearToRgbMatrix = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    /**
     * Multiplies the normalized X, Y and Z in labLightnessToArgb before they go to
     * ColorUtils.XYZToColor.
     */
    public static final float[] whitePointD65 = {95.047f, 100.0f, 108.883f};

    public static final float[][] rgbToXyzMatrix = {
            {0.41233894f, 0.35762063f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.9503448f}
    };

    public static final lb.p_2 removedTaskError = new lb.p_2("REMOVED_TASK");

    public static final lb.p_2 closedEmptyError = new lb.p_2("CLOSED_EMPTY");

    public static final TextHelper lazyInstance = new TextHelper();

    public static final e4.e_2 executorFactory = new TextHelper();

    public static final TextHelper clockInstance = new TextHelper();

    public static final TextHelper mapInstance = new TextHelper();

    public static final w8.d threadInstance = new TextHelper();

    public TextHelper() {
    }

    public TextHelper(Object unused) {
    }

    // ===============================================================================
    // Common Methods
    // ===============================================================================

    public static String sendRequest(HttpURLConnection connection, String method, String parameters) throws Exception {

        // Stays null, and is returned as null, when the method is neither POST nor GET (compared
        // ignoring case).
        String responseString = null;

        if (method.equalsIgnoreCase("POST")) {

            try {

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-type", "application/json");
                connection.setRequestProperty("Accept", "application/json");

                // The JSON body has to be fully written and the writer closed before
                // getResponseCode, because asking for the response code sends the request.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));

                writer.write(parameters);
                writer.flush();
                writer.close();

                final int responseCode = connection.getResponseCode();
                // Any status other than 200 throws, and the generic catch below rethrows it as a
                // bare Exception.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception();
                }

                TextHelper.responseBody = readStreamAsString(new BufferedInputStream(connection.getInputStream()));

            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedEncodingException();
            } catch (IOException e) {
                throw new IOException();
            } catch (Exception e) {
                throw new Exception();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            responseString = TextHelper.responseBody;

        } else if (method.equalsIgnoreCase("GET")) {

            // Unlike the POST branch, this setter sits outside the try, so an exception here skips
            // the finally and leaves the connection open.
            connection.setRequestMethod("GET");

            try {

                final int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new Exception();
                }

                TextHelper.responseBody = readStreamAsString(new BufferedInputStream(connection.getInputStream()));

            } catch (SocketTimeoutException e) {
                throw new SocketTimeoutException();
            } catch (UnsupportedEncodingException e) {
                throw new UnsupportedEncodingException();
            } catch (IOException e) {
                throw new IOException();
            } catch (Exception e) {
                throw new Exception();
            } finally {
                connection.disconnect();
            }

            responseString = TextHelper.responseBody;
        }

        return responseString;
    }

    public static String readStreamAsString(InputStream inputStream) throws IOException {

        InputStreamReader inputStreamReader = null;

        try {

            // Decodes the bytes as UTF-8 in chunks of up to 1024 chars, appending only the count
            // actually read. A read of -1 ends the loop.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();

            char[] buffer = new char[1024];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }

            TextHelper.responseBody = sb.toString();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closes the reader first, then the raw stream passed in. Closing an already closed
            // stream has no effect, so the second close is harmless. A failure in either close is
            // replaced by a new IOException without a message.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    throw new IOException();
                }
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new IOException();
            }
        }

        return TextHelper.responseBody;
    }

    public static void applyViewAnimationValue(w.a_2 animation, View view, float[] values) {
        // The setter name is "set" plus animation.b. The ordinal of animation.c chooses the
        // parameter type and how the values array is read: cases 2 and 3 need four entries, and
        // the others read only values[0].
        String name = "set" + animation.b;
        Class klass = view.getClass();
        try {
            switch (animation.c.ordinal()) {
                case 0: {
                    Method method = klass.getMethod(name, int.class);
                    method.invoke(view, (int) values[0]);
                    break;
                }
                case 1: {
                    Method method = klass.getMethod(name, float.class);
                    method.invoke(view, values[0]);
                    break;
                }
                case 2: {
                    Method method = klass.getMethod(name, int.class);
                    // Gamma-encodes linear channels for the packed ARGB int, while alpha stays
                    // linear. For example, 0.5^(1/2.2) ≈ 0.7297, times 255 is 186.07, truncated to
                    // 186 (0xBA), and alpha 1.0 gives 255.
                    int r = clampByte((int) ((float) Math.pow(values[0], 1.0 / 2.2) * 255.0f));
                    int g = clampByte((int) ((float) Math.pow(values[1], 1.0 / 2.2) * 255.0f));
                    int b = clampByte((int) ((float) Math.pow(values[2], 1.0 / 2.2) * 255.0f));
                    int a = clampByte((int) (values[3] * 255));
                    method.invoke(view, (a << 24) | (r << 16) | (g << 8) | b);
                    break;
                }
                case 3: {
                    Method method = klass.getMethod(name, Drawable.class);
                    int r = clampByte((int) ((float) Math.pow(values[0], 1.0 / 2.2) * 255.0f));
                    int g = clampByte((int) ((float) Math.pow(values[1], 1.0 / 2.2) * 255.0f));
                    int b = clampByte((int) ((float) Math.pow(values[2], 1.0 / 2.2) * 255.0f));
                    int a = clampByte((int) (values[3] * 255));
                    int color = (a << 24) | (r << 16) | (g << 8) | b;
                    ColorDrawable colorDrawable = new ColorDrawable();
                    colorDrawable.setColor(color);
                    method.invoke(view, colorDrawable);
                    break;
                }
                case 4:
                    // This is not caught below, so the exception reaches the caller. A missing or
                    // failing setter is only logged.
                    throw new RuntimeException("unable to interpolate strings " + animation.b);
                case 5: {
                    Method method = klass.getMethod(name, boolean.class);
                    // Maps the float to a boolean with a 0.5 cutoff: 0.6 gives true, and exactly
                    // 0.5 gives false.
                    method.invoke(view, (values[0] > 0.5f));
                    break;
                }
                case 6: {
                    Method method = klass.getMethod(name, float.class);
                    method.invoke(view, values[0]);
                    break;
                }
                default:
                    break;
            }
        } catch (NoSuchMethodException e) {
            Log.e("CustomSupport", "no method " + name + " on View \"" + Debug.getName(view) + "\"");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("CustomSupport", "cannot access method " + name + " on View \"" + Debug.getName(view) + "\"");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // Branchless clamp of the value to the range 0..255.
    public static int clampByte(int d) {
        // d >> 31 is -1 for a negative d, which zeroes it, and 0 otherwise. Subtracting 255 leaves
        // a negative number only when the value is below 255, and the second mask keeps only that
        // case. Traces: 300 gives 45, then 0, then 255; -5 gives -255, then 0; 100 gives -155,
        // then 100.
        int shifted = (d & ~(d >> 31)) - 255;
        return (shifted & (shifted >> 31)) + 255;
    }

    public static void decodeUtf8Quad(byte b1, byte b2, byte b3, byte b4, char[] out, int outPos) throws InvalidProtocolBufferException {
        // Does not check b1 itself. The shift-and-add test takes the low bits of b1 and the signed
        // b2: F0 with b2 = 0x8F gives -1 (rejected as overlong), F4 with b2 = 0x90 gives
        // 0x40000000 >> 30 = 1 (rejected as above U+10FFFF), and F0 90 gives 0 (accepted).
        if (isContinuationInvalid(b2) || (((b1 << 28) + (b2 + 0x70)) >> 30) != 0 || isContinuationInvalid(b3) || isContinuationInvalid(b4)) {
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }
        // Example: F0 9F 98 80 gives 0x1F600, which is written as 0xD83D then 0xDE00. The out
        // array needs room at outPos and outPos + 1.
        int codepoint = ((b1 & 0x07) << 18) | ((b2 & 0x3F) << 12) | ((b3 & 0x3F) << 6) | (b4 & 0x3F);
        // split the supplementary code point into a high and a low surrogate
        out[outPos] = (char) ((codepoint >>> 10) + (0xD800 - (0x10000 >>> 10)));
        out[outPos + 1] = (char) ((codepoint & 0x3FF) + 0xDC00);
    }

    public static void decodeUtf8Triple(byte b1, byte b2, byte b3, char[] out, int outPos) throws InvalidProtocolBufferException {
        // Bytes are signed, so b2 < (byte) 0xA0 means 0x80..0x9F. E0 with those bytes is an
        // overlong form, and ED with A0..BF would encode a surrogate. Example: E2 82 AC decodes to
        // 0x20AC.
        if (isContinuationInvalid(b2) || (b1 == (byte) 0xE0 && b2 < (byte) 0xA0) || (b1 == (byte) 0xED && b2 >= (byte) 0xA0) || isContinuationInvalid(b3)) {
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }
        out[outPos] = (char) (((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F));
    }

    public static void decodeUtf8Pair(byte b1, byte b2, char[] out, int outPos) throws InvalidProtocolBufferException {
        // The signed comparison rejects 0x80..0xC1, which covers C0 and C1, the overlong lead
        // bytes, but lets through non-negative bytes, so callers must pass a real lead byte.
        // Example: C3 A9 decodes to 0xE9.
        if (b1 < (byte) 0xC2 || isContinuationInvalid(b2)) {
            throw new InvalidProtocolBufferException("Protocol message had invalid UTF-8.");
        }

        out[outPos] = (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
    }

    public static boolean isAsciiByte(byte b) {
        // As a signed byte, only 0x00..0x7F is non-negative.
        return b >= 0;
    }

    // True when the byte is not a UTF-8 continuation byte (0x80..0xBF).
    public static boolean isContinuationInvalid(byte b) {
        // (byte) 0xBF is -65, so true covers 0xC0..0xFF (-64..-1) and 0x00..0x7F.
        return b > (byte) 0xBF;
    }

    public static int labLightnessToArgb(float lab_l) {
        // Lightness below 1 or above 99 short-circuits to pure black or white.
        if (lab_l < 1) {
            return Color.BLACK;
        }
        if (lab_l > 99) {
            return Color.WHITE;
        }
        float fy = (lab_l + 16.0f) / 116.0f;
        // With fx and fz equal to fy, the color has no chroma and the result is a gray. For L =
        // 50: fy = 66/116 ≈ 0.5690, its cube is ≈ 0.1842, and the scaled XYZ is ≈ 17.51, 18.42,
        // 20.06.
        float fx = fy;
        float fz = fy;

        boolean y = lab_l > 8.0f;

        float Y = (y ? (fy * fy * fy) : (lab_l / (24389.0f / 27.0f)));

        boolean xz = ((fy * fy * fy) > (216.0f / 24389.0f));

        float X = (xz ? (fx * fx * fx) : ((116.0f * fx - 16.0f) / (24389.0f / 27.0f)));
        float Z = (xz ? (fz * fz * fz) : ((116.0f * fz - 16.0f) / (24389.0f / 27.0f)));

        return ColorUtils.XYZToColor(X * whitePointD65[0], Y * whitePointD65[1], Z * whitePointD65[2]);
    }

    public static float argbChannelToLinear(int c) {
        // Applies the piecewise sRGB curve, scaled to 0..100. For c = 128: v ≈ 0.502, ((v +
        // 0.055)/1.055)^2.4 ≈ 0.2159, giving 21.59. For c = 10: v ≈ 0.0392 falls in the linear
        // part, giving ≈ 0.30.
        float v = c / 255.0f;
        return (v <= 0.04045f ? v / 12.92f : (float) Math.pow((v + 0.055f) / 1.055f, 2.4f)) * 100.0f;
    }

    public static float labLightnessToLuminance(float lab_l) {
        // Uses the same Y formula as labLightnessToArgb, scaled by 100, so L = 50 gives ≈ 18.42.
        return (lab_l > 8.0f ? (float) Math.pow((lab_l + 16.0) / 116.0, 3.0f) : lab_l / (24389.0f / 27.0f)) * 100.0f;
    }

    public static Object callWithClearedIdentity(s1_2 call) {
        Object result;
        try {
            // Tries the call under the current binder identity first. Only a SecurityException
            // triggers the retry, and a second failure propagates.
            result = call.I();
        } catch (SecurityException e) {
            // retry with the caller's binder identity cleared
            long identity = Binder.clearCallingIdentity();
            try {
                result = call.I();
            } finally {
                // Restoring in finally puts the caller identity back even when the retry throws.
                Binder.restoreCallingIdentity(identity);
            }
        }
        return result;
    }

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    // ===============================================================================
    // Override Methods
    // ===============================================================================

    @Override
    public byte[] d(byte[] bytes, int off, int len) {
        // Arrays.copyOfRange throws when off is out of bounds or len is negative, and pads with
        // zeros when off + len runs past the end.
        return Arrays.copyOfRange(bytes, off, off + len);
    }

    @Override
    public String g(String str, String str2) {
        // Ignores both arguments and always returns null.
        return null;
    }

    @Override
    public Object b(w8.c_2 container) {
        // Looks up a Context and a u8.a_2 from the container and passes both to a new s8.a_2 on
        // every call.
        return new s8.a_2(container.a(Context.class), container.a(u8.a_2.class));
    }

    @Override
    public Object h(q2.c_2 reader, float f) throws q2.b_2 {
        // Passes the reader and the float straight to p2.l_2.b, and its checked q2.b_2 propagates
        // unchanged.
        return p2.l_2.b(reader, f);
    }

    @Override
    public Object f() {
        // A fresh map on each call. ConcurrentHashMap rejects null keys and values.
        return new ConcurrentHashMap();
    }

    @Override
    public Object get() {
        // Each call creates a separate single-thread executor, and the caller must shut it down.
        ExecutorService service = Executors.newSingleThreadExecutor();
        Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return service;
    }

    @Override
    public Object I() {
        // Casts the result of l7_2.s.I() to k7_2 and returns its n() value cast to int, boxed as
        // an Integer.
        return (int) ((k7_2) l7_2.s.I()).n();
    }

}
