// The storage service's form upload, in the server replacement: the Qiniu SDK posts a picture to
// the zone's upload host (POST / as multipart/form-data with the fields token, key, crc32, x:... and
// file). The token must be one that Store gave out (signed with its key pair, not expired, for its
// bucket); the picture is kept in the relay's file store under the key and served at /files/<key>.
// The answer is {key, hash}, with the X-Reqid header the SDK expects of the service.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class Uploads {
    private final Relay files;

    Uploads(Relay files) {
        this.files = files;
    }

    void receive(HttpExchange exchange) throws IOException, JSONException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            answer(exchange, 400, Store.reply("error", "not a form upload"));
            return;
        }
        Map<String, String> fields = new HashMap<>();
        String[] file = parse(exchange.getRequestBody().readAllBytes(), type.substring(at + 9), fields);
        String key = fields.get("key");
        if (!validToken(fields.get("token"))) {
            answer(exchange, 401, Store.reply("error", "bad token"));
        } else if (file == null || key == null) {
            answer(exchange, 400, Store.reply("error", "file or key missing"));
        } else {
            byte[] bytes = file[1].getBytes(StandardCharsets.ISO_8859_1);
            files.putFile(key, file[0], bytes);
            answer(exchange, 200, Store.reply("key", key, "hash", hash(bytes)));
        }
    }

    /**
     * Splits the form into its fields; returns the file part as {content type, bytes as ISO-8859-1
     * text}, or null when there is none.
     */
    private static String[] parse(byte[] body, String boundary, Map<String, String> fields) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] file = null;
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split), value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = header(headers, "name=\"", "\"");
            if (headers.contains("filename=")) {
                String contentType = header(headers, "Content-Type: ", "\r\n");
                file = new String[]{contentType.isEmpty() ? "application/octet-stream" : contentType, value};
            } else if (name != null) {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static String header(String headers, String start, String end) {
        int from = headers.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = headers.indexOf(end, from);
        return (to < 0 ? headers.substring(from) : headers.substring(from, to)).trim();
    }

    /** accessKey:sign:policy, the policy signed with the secret key, for the bucket, before its deadline. */
    private static boolean validToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(Store.ACCESS_KEY)) {
            return false;
        }
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
            return Store.sign(parts[2]).equals(parts[1]) && Store.BUCKET.equals(policy.optString("scope"))
                    && policy.optLong("deadline") > System.currentTimeMillis() / 1000;
        } catch (JSONException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String hash(byte[] bytes) {
        try {
            return Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        TeamServer.send(exchange, status, answer);
    }
}
