// Stand-in for the userapp's REST backend over HTTPS: users and settings come from a JSON data file (-Dbackend.data),
// its key from the javax.net.ssl.keyStore that the build makes.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public class BackendServer {

    private final JsonObject data;
    private final HttpsServer server;

    public BackendServer(int port, String dataFile) throws IOException, NoSuchAlgorithmException {
        data = new Gson().fromJson(Files.readString(Paths.get(dataFile)), JsonObject.class);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the backend on the port the app's URLs name. */
    public static BackendServer start() throws IOException, NoSuchAlgorithmException {
        return new BackendServer(8061, System.getProperty("backend.data", "stubs/backend/backend.json"));
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException, NoSuchAlgorithmException {
        start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonObject request = exchange.getRequestMethod().equals("POST")
                ? new Gson().fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : new JsonObject();
        int status = 200;
        Object answer;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/loginm":
                answer = login(request);
                break;
            case "/api/change-passwordm":
                answer = changePassword(request);
                break;
            case "/api/setting/mobile":
                answer = list(data.getAsJsonObject("settings").deepCopy());
                break;
            default:
                status = 404;
                answer = error("Not found");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object login(JsonObject request) {
        JsonObject user = findUser("username", request.get("username"));
        if (user == null || !user.get("password").equals(request.get("password"))) {
            return error("Invalid username or password");
        }
        user.addProperty("token", UUID.randomUUID().toString());
        JsonObject record = user.deepCopy();
        record.remove("username");
        record.remove("password");
        return list(record);
    }

    private Object changePassword(JsonObject request) {
        JsonObject user = findUser("_id", request.get("userId"));
        if (user == null || !user.has("token") || !user.get("token").equals(request.get("token"))) {
            return error("Invalid user or session");
        }
        if (!user.get("password").equals(request.get("oldPassword"))) {
            return error("Old password is incorrect");
        }
        user.add("password", request.get("newPassword"));
        JsonObject done = new JsonObject();
        done.addProperty("message", "Password changed successfully");
        return list(done);
    }

    private JsonObject findUser(String field, JsonElement value) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get(field).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }
}
