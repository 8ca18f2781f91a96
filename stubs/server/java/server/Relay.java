// The chat relay of the server replacement, which the IM stand-in (io.rong in stubs/java) talks to in
// place of RongCloud's service: it carries messages between clients, keeps discussions and stores the
// pictures sent in chat. Data in memory; every entry point is synchronized.
//
// Protocol: POST /im/<action> with a JSON object; the answer is a JSON object, {"error": code} on
// failure, code one of token, session, bad_request, not_found, not_in_discussion, no_permission.
//   connect    {token}            → {userId, session}: the token is one getRongYunToken.do gave out; a
//                                   newer session of a user kicks the older one
//   disconnect {session}          → {}: ends the session; a receive waiting on it answers {closed: true}
//   send       {session, type, targetId, objectName, content}
//                                 → {id, time}: type "private" goes to the user targetId, "discussion"
//                                   to every member of discussion targetId but the sender
//   receive    {session, wait}    → {messages: [{id, type, targetId, senderId, objectName, content, time}]}
//                                   waits up to wait ms (30000 at most) until a message is there; each
//                                   message is handed out once. targetId is the conversation as the
//                                   receiver sees it (for "private", the sender). The server's pushes
//                                   (Store.takePushes) come as type "system", target and sender "system",
//                                   objectName "RC:ContactNtf". A kicked session gets {kicked: true}.
//   discussion/create {session, name, members: [ids]} → {id}, the creator a member too
//   discussion/get    {session, id}             → {id, name, creatorId, members: [ids]}
//   discussion/add    {session, id, members}    → {}
//   discussion/remove {session, id, userId}     → {}: the creator removes anyone, a member himself
//   discussion/quit   {session, id}             → {}
//   discussion/rename {session, id, name}       → {}
// Files: POST /files with the bytes as body → {key}; GET /files/<key> answers them with their
// Content-Type.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Relay {
    private static final long LONGEST_WAIT = 30000;

    private static final class Session {
        String id, userId;
        boolean kicked, closed;
    }

    private static final class Discussion {
        String id, name, creatorId;
        final Set<String> members = new LinkedHashSet<>();
    }

    private static final class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Store store;
    private final Random random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    /** user id → the session now open for that user. */
    private final Map<String, Session> current = new HashMap<>();
    /** user id → the messages not yet handed out. */
    private final Map<String, List<JSONObject>> waiting = new HashMap<>();
    private final Map<String, Discussion> discussions = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private long nextMessageId = 1;
    private int nextDiscussionId = 1, nextFileId = 1;

    Relay(Store store) {
        this.store = store;
    }

    /** Serves /im/... and /files... */
    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/files/") && method.equals("GET")) {
                StoredFile file = file(path.substring("/files/".length()));
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", file.type);
                    send(exchange, 200, file.bytes);
                }
            } else if (!method.equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
            } else if (path.equals("/files") || path.equals("/files/")) {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                String key = putFile(type == null ? "application/octet-stream" : type,
                        exchange.getRequestBody().readAllBytes());
                answer(exchange, Store.reply("key", key));
            } else if (path.startsWith("/im/")) {
                JSONObject request;
                try {
                    request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    answer(exchange, error("bad_request"));
                    return;
                }
                answer(exchange, call(path.substring("/im/".length()), request));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** One protocol action; receive may wait, the others answer at once. */
    JSONObject call(String action, JSONObject in) throws JSONException {
        if (action.equals("connect")) {
            return connect(Store.text(in, "token"));
        }
        if (action.equals("receive")) {
            return receive(Store.text(in, "session"), in.optLong("wait", 0));
        }
        synchronized (this) {
            Session session = sessions.get(Store.text(in, "session"));
            if (session == null || session.kicked || session.closed) {
                return error("session");
            }
            String me = session.userId;
            switch (action) {
                case "disconnect":
                    close(session);
                    return new JSONObject();
                case "send":
                    return send(me, in);
                case "discussion/create":
                    return createDiscussion(me, Store.text(in, "name"), in.optJSONArray("members"));
                case "discussion/get":
                case "discussion/add":
                case "discussion/remove":
                case "discussion/quit":
                case "discussion/rename":
                    return discussion(me, action.substring("discussion/".length()), in);
                default:
                    return error("bad_request");
            }
        }
    }

    private synchronized JSONObject connect(String token) throws JSONException {
        String userId = store.userOfToken(token);
        if (userId == null) {
            return error("token");
        }
        Session older = current.get(userId);
        if (older != null) {
            older.kicked = true;
        }
        Session session = new Session();
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        session.id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        session.userId = userId;
        sessions.put(session.id, session);
        current.put(userId, session);
        notifyAll();
        return Store.reply("userId", userId, "session", session.id);
    }

    private void close(Session session) {
        session.closed = true;
        sessions.remove(session.id);
        if (current.get(session.userId) == session) {
            current.remove(session.userId);
        }
        notifyAll();
    }

    /** Waits for the user's messages; the Store's pushes are looked at every tenth of a second. */
    private synchronized JSONObject receive(String id, long wait) throws JSONException {
        Session session = sessions.get(id);
        if (session == null) {
            return error("session");
        }
        long end = System.currentTimeMillis() + Math.max(0, Math.min(wait, LONGEST_WAIT));
        while (true) {
            if (session.kicked) {
                sessions.remove(session.id);
                return Store.reply("kicked", true);
            }
            if (session.closed) {
                return Store.reply("closed", true);
            }
            for (JSONObject push : store.takePushes(session.userId)) {
                queue(session.userId, message("system", "system", "system", "RC:ContactNtf", push));
            }
            List<JSONObject> messages = waiting.remove(session.userId);
            if (messages != null) {
                return Store.reply("messages", new JSONArray(messages));
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return Store.reply("messages", new JSONArray());
            }
            try {
                wait(Math.min(left, 100));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return Store.reply("messages", new JSONArray());
            }
        }
    }

    private JSONObject send(String me, JSONObject in) throws JSONException {
        String type = Store.text(in, "type"), targetId = Store.text(in, "targetId");
        String objectName = Store.text(in, "objectName");
        JSONObject content = in.optJSONObject("content");
        if (targetId.isEmpty() || objectName.isEmpty() || content == null) {
            return error("bad_request");
        }
        JSONObject message;
        if (type.equals("private")) {
            message = message("private", me, me, objectName, content);
            queue(targetId, message);
        } else if (type.equals("discussion")) {
            Discussion discussion = discussions.get(targetId);
            if (discussion == null) {
                return error("not_found");
            }
            if (!discussion.members.contains(me)) {
                return error("not_in_discussion");
            }
            message = message("discussion", targetId, me, objectName, content);
            for (String member : discussion.members) {
                if (!member.equals(me)) {
                    queue(member, message);
                }
            }
        } else {
            return error("bad_request");
        }
        notifyAll();
        return Store.reply("id", message.getLong("id"), "time", message.getLong("time"));
    }

    private JSONObject createDiscussion(String me, String name, JSONArray members) throws JSONException {
        Discussion discussion = new Discussion();
        discussion.id = "d" + nextDiscussionId++;
        discussion.name = name;
        discussion.creatorId = me;
        discussion.members.add(me);
        addAll(discussion, members);
        discussions.put(discussion.id, discussion);
        return Store.reply("id", discussion.id);
    }

    private JSONObject discussion(String me, String action, JSONObject in) throws JSONException {
        Discussion discussion = discussions.get(Store.text(in, "id"));
        if (discussion == null) {
            return error("not_found");
        }
        if (!discussion.members.contains(me)) {
            return error("not_in_discussion");
        }
        switch (action) {
            case "get":
                return Store.reply("id", discussion.id, "name", discussion.name, "creatorId", discussion.creatorId,
                        "members", new JSONArray(discussion.members));
            case "add":
                addAll(discussion, in.optJSONArray("members"));
                return new JSONObject();
            case "remove":
                String userId = Store.text(in, "userId");
                if (!userId.equals(me) && !me.equals(discussion.creatorId)) {
                    return error("no_permission");
                }
                discussion.members.remove(userId);
                return new JSONObject();
            case "quit":
                discussion.members.remove(me);
                return new JSONObject();
            default: // rename
                String name = Store.text(in, "name");
                if (name.isEmpty()) {
                    return error("bad_request");
                }
                discussion.name = name;
                return new JSONObject();
        }
    }

    private static void addAll(Discussion discussion, JSONArray members) {
        for (int i = 0; members != null && i < members.length(); i++) {
            String member = members.optString(i, "");
            if (!member.isEmpty()) {
                discussion.members.add(member);
            }
        }
    }

    private JSONObject message(String type, String targetId, String senderId, String objectName, JSONObject content)
            throws JSONException {
        return Store.reply("id", nextMessageId++, "type", type, "targetId", targetId, "senderId", senderId,
                "objectName", objectName, "content", content, "time", System.currentTimeMillis());
    }

    private void queue(String userId, JSONObject message) {
        waiting.computeIfAbsent(userId, id -> new ArrayList<>()).add(message);
    }

    private synchronized String putFile(String type, byte[] bytes) {
        byte[] salt = new byte[6];
        random.nextBytes(salt);
        String key = "f" + nextFileId++ + "-" + Base64.getUrlEncoder().withoutPadding().encodeToString(salt);
        putFile(key, type, bytes);
        return key;
    }

    /** Keeps a file under the key its uploader chose (the storage service's uploads). */
    synchronized void putFile(String key, String type, byte[] bytes) {
        files.put(key, new StoredFile(type, bytes));
    }

    private synchronized StoredFile file(String key) {
        return files.get(key);
    }

    private static JSONObject error(String code) throws JSONException {
        return Store.reply("error", code);
    }

    private static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
        TeamServer.send(exchange, 200, answer);
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
