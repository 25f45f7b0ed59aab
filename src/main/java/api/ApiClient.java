/*
 * Runs each backend call as an HTTP request on a background thread and delivers the outcome on the
 * main thread. The public get and post overloads differ only in the HTTP method and the list
 * element type that Gson parses the reply into. Each overload passes the listener's three
 * callbacks to send. A JSON array reply becomes a typed list for onSuccess, any other JSON goes to
 * onError, and a thrown exception goes to onFailure.
 */
package api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import app.codec.TextHelper;
import listener.ApiListener;
import listener.SettingsListener;
import listener.TokenCheckListener;
import model.ApiError;
import model.LoginResponse;
import model.SettingsResponse;
import model.ChangePasswordResponse;

/**
 * Sends requests to the REST backend off the main thread and answers on the main thread.
 */
public class ApiClient {

    private final Gson gson = new Gson();
    /**
     * One worker thread, so requests from the same client run one at a time, in the order they
     * were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every listener callback runs on the UI thread and may touch
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(Context context, SettingsListener listener, Object request, String url, boolean auth) {
        send("GET", request, url, new TypeToken<List<SettingsResponse>>() { }.getType(),
                listener::onSuccess, listener::onFailure, listener::onError);
    }

    public void post(Context context, ApiListener listener, Object request, String url, boolean auth) {
        send("POST", request, url, new TypeToken<List<LoginResponse>>() { }.getType(),
                listener::onSuccess, listener::onFailure, listener::onError);
    }

    public void post(Context context, TokenCheckListener listener, Object request, String url, boolean auth) {
        send("POST", request, url, new TypeToken<List<ChangePasswordResponse>>() { }.getType(),
                listener::onSuccess, listener::onFailure, listener::onError);
    }

    /**
     * listType must describe List<T>. The callers' anonymous TypeToken subclasses keep the element
     * type, which erasure would otherwise lose.
     */
    private <T> void send(String method, Object request, String url, Type listType,
                          Consumer<List<T>> onSuccess, Consumer<Exception> onFailure, Consumer<ApiError> onError) {
        // The request is serialized on the calling thread, before the task is queued.
        String body = gson.toJson(request);
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // Reply text that isn't valid JSON makes parseString throw, so it reaches
                // onFailure.
                JsonElement answer = JsonParser.parseString(TextHelper.sendRequest(connection, method, body));
                if (answer.isJsonArray()) {
                    List<T> list = gson.fromJson(answer, listType);
                    mainHandler.post(() -> onSuccess.accept(list));
                } else {
                    // A non-array reply that isn't an object, or has no message field, throws here
                    // and so reaches onFailure instead of onError.
                    ApiError error = new ApiError(answer.getAsJsonObject().get("message").getAsString());
                    mainHandler.post(() -> onError.accept(error));
                }
            } catch (Exception e) {
                mainHandler.post(() -> onFailure.accept(e));
            }
        });
    }
}
