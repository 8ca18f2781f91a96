/*
 * Part of the stand-in for RongCloud's IM SDK, a chat service that cannot be had here: the HTTP side
 * of the replacement, which talks to the server replacement's chat relay (JSON actions under /im/,
 * files under /files; stubs/server/java/server/Relay.java describes the protocol). The relay's
 * address is the system property galvivel.host, the app's own server setting.
 */
package io.rong.imlib;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class RelayClient {

    private static final int CONNECT_TIMEOUT = 10000;

    private RelayClient() {
    }

    /** The server's address, ending with a slash. */
    static String host() {
        String host = System.getProperty("galvivel.host", "https://www.teamhub.example/");
        return host.endsWith("/") ? host : host + "/";
    }

    /** One relay action: the answer's JSON object (it holds "error" when the relay refused). */
    static JSONObject post(String action, JSONObject body, int readTimeout) throws IOException, JSONException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        String answer = new String(exchange(host() + "im/" + action, "application/json; charset=utf-8", bytes,
                readTimeout), StandardCharsets.UTF_8);
        return new JSONObject(answer);
    }

    /** Stores the bytes in the relay's file store; the answer is the URL that serves them. */
    static Uri upload(byte[] bytes, String contentType) throws IOException, JSONException {
        JSONObject answer = new JSONObject(new String(exchange(host() + "files", contentType, bytes, 30000),
                StandardCharsets.UTF_8));
        return Uri.parse(host() + "files/" + answer.getString("key"));
    }

    /**
     * Fetches an http(s) file into dir, once: a file fetched before is answered from dir. Blocks, so
     * it runs off the main thread.
     */
    public static File download(Uri uri, File dir) throws IOException {
        File file = new File(dir, "rong-" + digest(uri.toString()));
        if (file.isFile()) {
            return file;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            File part = new File(dir, file.getName() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static byte[] exchange(String url, String contentType, byte[] body, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(readTimeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(body.length);
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
