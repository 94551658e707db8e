/*
 * Stand-in for the event's MobileAPI server, which cannot be had here: an in-process HTTP server on
 * 127.0.0.1 (any free port) for the tests and the start example. It routes on the path only
 * (/MobileAPI/<name>.php), as the app writes each URL with another made-up host, and computes
 * every answer from the request and its state, which starts from seed.json beside it.
 * Point the app at it with System.setProperty("api.host", api.host()).
 */
package mobileapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileApi {
    /** The server's state: the seed data, changed by the requests. */
    public final JSONObject data;
    /** Every request received, oldest first. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer server;

    interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** One request: the endpoint's name and its parameters (query and form body, repeats kept). */
    public static class Request {
        public final String name;
        public final Map<String, List<String>> params = new LinkedHashMap<>();

        Request(String name) {
            this.name = name;
        }

        public String param(String key) {
            List<String> values = params.get(key);
            return values == null ? "" : values.get(0);
        }

        public List<String> all(String key) {
            List<String> values = params.get(key);
            return values == null ? new ArrayList<String>() : values;
        }

        public int number(String key) {
            return MobileApi.number(param(key));
        }

        /** Page "page" (from 1) of "count" rows (10 when not sent) of these rows. */
        <T> List<T> page(List<T> rows) {
            int count = number("count") > 0 ? number("count") : 10;
            int from = Math.min(rows.size(), (Math.max(1, number("page")) - 1) * count);
            return rows.subList(from, Math.min(rows.size(), from + count));
        }
    }

    /** A decimal id or count sent by the app; 0 when it is not one (no id is 0). */
    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The usual answer: {"status": status, "result": result}. */
    static JSONObject reply(String status, Object result) throws JSONException {
        return new JSONObject().put("status", status).put("result", result);
    }

    public MobileApi() throws Exception {
        data = new JSONObject(read(MobileApi.class.getResourceAsStream("seed.json")));
        on("version_check", this::versionCheck);
        Cards.register(this);
        Chat.register(this);
        Delegates.register(this);
        Home.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Registers the answer to /MobileAPI/<name>.php; it runs holding the lock on data. */
    void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The newest request to an endpoint, or null. */
    public Request last(String name) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).name.equals(name))
                    return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
        Request request = new Request(name);
        parse(exchange.getRequestURI().getRawQuery(), request);
        parse(read(exchange.getRequestBody()), request);
        requests.add(request);
        Endpoint endpoint = endpoints.get(name);
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object answer;
        try {
            synchronized (data) {
                answer = endpoint == null ? null : endpoint.answer(request);
            }
            if (answer == null) {
                status = 404;
                answer = "{\"status\":\"failure\",\"result\":\"Unknown call " + name + "\"}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"status\":\"failure\",\"result\":\"" + e + "\"}";
        }
        // A byte[] answer is a picture (the entry-pass codes); every other answer is JSON text.
        byte[] bytes;
        if (answer instanceof byte[]) {
            bytes = (byte[]) answer;
            type = "image/png";
        } else {
            bytes = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parse(String form, Request request) throws IOException {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            request.params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * The start-up check: maintenance from the data; an update when the app's VersionNumber is
     * below the latest version; the app's config (menus, pages, lists) goes with every reply.
     */
    private Object versionCheck(Request request) throws Exception {
        JSONObject reply = new JSONObject(data.getJSONObject("config").toString());
        boolean maintenance = data.getBoolean("maintenance");
        boolean update = request.number("VersionNumber") < data.getInt("latestVersion");
        reply.put("UndermaintenanceFlag", maintenance ? 0 : 1);
        reply.put("UndermaintenanceMessage", maintenance ? data.getString("maintenanceMessage") : "");
        reply.put("isUpdate", update ? 1 : 0);
        reply.put("Message", update ? data.getString("updateMessage") : "");
        reply.put("PlatformURL", update ? data.getString("platformURL") : "");
        return reply;
    }
}
