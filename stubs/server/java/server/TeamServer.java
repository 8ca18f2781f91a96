// A stand-in for the app's own HTTP server, which cannot be had. Every endpoint that the app calls
// (POST /<name>.do with a JSON object body) does its work on data held in memory, and the text
// messages that the real server would send by SMS wait in an inbox (GET /inbox?phone=<phone>).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TeamServer {
    private final Store store = new Store();
    private final Relay relay = new Relay(store);
    private final Uploads uploads = new Uploads(relay);
    private final HttpServer http;
    private final ExecutorService executor;

    private TeamServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    /** Starts the server on the loopback address; port 0 takes any free port. */
    public static TeamServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // not a fixed pool: each chat client keeps a request waiting on the relay (long poll)
        ExecutorService executor = Executors.newCachedThreadPool();
        TeamServer server = new TeamServer(http, executor);
        server.store.releaseFiles(server.relay);
        http.createContext("/", server::handle);
        http.createContext("/im/", server.relay::handle);
        http.createContext("/files", server.relay::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The text messages sent to this phone, oldest first. */
    public List<String> inbox(String phone) {
        return store.inbox(phone);
    }

    /** Hands over, and forgets, the pushes waiting for this user (for the chat relay). */
    public List<JSONObject> takePushes(String userId) {
        return store.takePushes(userId);
    }

    /** The id of the user that getRongYunToken.do gave this token to, or null. */
    public String userOfToken(String token) {
        return store.userOfToken(token);
    }

    /**
     * One action of the chat relay's protocol (see Relay), called in-process: lets a test be a
     * chat client without the app, e.g. relay("connect", {"token": ...}), then "send" and
     * "receive" (with "wait": 0 it answers at once).
     */
    public JSONObject relay(String action, JSONObject request) throws JSONException {
        return relay.call(action, request);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        try {
            TeamServer server = start(port);
            System.out.println("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port() + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.startsWith("/") && path.endsWith(".do") ? path.substring(1, path.length() - 3) : "";
            if (path.equals("/inbox")) {
                String phone = queryParameter(exchange, "phone");
                JSONArray messages = new JSONArray();
                for (String message : store.inbox(phone)) {
                    messages.put(message);
                }
                send(exchange, 200, Store.reply("PHONE", phone, "MESSAGES", messages));
            } else if (path.equals("/share")) { // a share link's picture is its own QR code (the QR screens show it)
                String link = System.getProperty("galvivel.host", "https://www.teamhub.example/") + "share?"
                        + exchange.getRequestURI().getRawQuery();
                send(exchange, qrCode(link));
            } else if (path.equals("/") && exchange.getRequestMethod().equals("POST")) {
                uploads.receive(exchange);
            } else if (!store.has(name)) {
                send(exchange, 404, Store.reply("SUCCESS", "0"));
            } else if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, Store.reply("SUCCESS", "0"));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request;
                try {
                    request = new JSONObject(body);
                } catch (JSONException e) {
                    send(exchange, 200, Store.reply("SUCCESS", "0"));
                    return;
                }
                send(exchange, 200, store.call(name, request));
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String queryParameter(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(key)) {
                    return URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    /** A JSON answer, never cached (Volley would cache it otherwise). */
    static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A PNG of the QR code of this text. */
    private static byte[] qrCode(String text) throws IOException {
        try {
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                    .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 400,
                    java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 400; x++) {
                for (int y = 0; y < 400; y++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (com.google.zxing.WriterException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] png) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
