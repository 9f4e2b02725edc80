/*
 * Stand-in for the app's server (which can't be had): a small HTTP server on the JDK's
 * com.sun.net.httpserver that serves what the app calls, keeping its data in a file of its own
 * (see Store). Each area of the app registers its routes in its own class (AccountArea,
 * WeiboArea, ...); add a class and a line in start() for a new area.
 *
 * Run by hand: java -cp <classes and gson> com.dorbetor.server.StandInServer [port] [data file]
 * (defaults 8081 and stand-in-server.json), then start the app with
 * -Ddorbetor.server=http://127.0.0.1:<port>. Tests call start(0, file) for a free loopback port.
 */
package com.dorbetor.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer {

    /** One route's work: read the request from the call and answer through it. */
    public interface Route {
        void handle(Call call) throws IOException;
    }

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final Store store;
    private volatile long clockOffset;

    private StandInServer(int port, File dataFile) throws IOException {
        store = new Store(dataFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> dispatch(exchange));
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public static StandInServer start(int port, File dataFile) throws IOException {
        StandInServer server = new StandInServer(port, dataFile);
        AccountArea.register(server);
        WeiboArea.register(server);
        MessageArea.register(server);
        FeedbackArea.register(server);
        DiscoveryArea.register(server);
        TileArea.register(server);
        MapArea.register(server);
        FestivalArea.register(server);
        VersionArea.register(server);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File file = new File(args.length > 1 ? args[1] : "stand-in-server.json");
        StandInServer server = start(port, file);
        System.out.println("[stand-in server] serving " + server.url() + ", data in " + file.getAbsolutePath());
    }

    /** Adds a route, e.g. route("POST", "/login/", ...); a path ending in "/*" takes all paths below it. */
    public void route(String method, String path, Route route) {
        routes.put(method + " " + path, route);
    }

    public Store store() {
        return store;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A square PNG of one colour (8-bit RGB), for the images and tiles the areas serve. */
    public static byte[] png(int size, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's clock, in epoch milliseconds; advanceClock moves it on (codes expire by it). */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(exchange.getRequestMethod() + " " + path);
            for (int slash = path.lastIndexOf('/'); route == null && slash >= 0; slash = path.lastIndexOf('/', slash - 1)) {
                route = routes.get(exchange.getRequestMethod() + " " + path.substring(0, slash + 1) + "*");
            }
            Call call = new Call(exchange);
            if (route == null) {
                call.reply(404, error(404, "no such path"));
            } else {
                route.handle(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            new Call(exchange).reply(500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** {"errcode":code,"message":message}, the app's failure reply. */
    public static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", code);
        reply.addProperty("message", message);
        return reply;
    }

    /** {"errcode":0,"data":data}, the app's success reply. */
    public static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 0);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    /** One request and its reply. */
    public static class Call {
        private final HttpExchange exchange;
        private byte[] body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public byte[] body() throws IOException {
            if (body == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
            return body;
        }

        /** The body as a JSON object; an empty or unreadable body gives an empty object. */
        public JsonObject json() throws IOException {
            try {
                JsonElement element = new JsonParser().parse(new String(body(), StandardCharsets.UTF_8));
                return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The query parameters, decoded. */
        public Map<String, String> query() {
            return decodeForm(exchange.getRequestURI().getRawQuery());
        }

        /** An urlencoded form body, decoded. */
        public Map<String, String> form() throws IOException {
            return decodeForm(new String(body(), StandardCharsets.UTF_8));
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The value of the named request cookie, or null. */
        public String cookie(String name) {
            String header = header("Cookie");
            if (header != null) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(name)) {
                        return pair[1];
                    }
                }
            }
            return null;
        }

        public void setCookie(String name, String value, int maxAgeSeconds) {
            exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; Max-Age=" + maxAgeSeconds + "; HttpOnly");
        }

        /** The request path. */
        public String path() {
            return exchange.getRequestURI().getPath();
        }

        public void reply(int status, JsonElement json) throws IOException {
            reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        public void reply(JsonElement json) throws IOException {
            reply(200, json);
        }

        private static Map<String, String> decodeForm(String raw) {
            Map<String, String> values = new HashMap<>();
            if (raw == null || raw.isEmpty()) {
                return values;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    values.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return values;
        }
    }
}
