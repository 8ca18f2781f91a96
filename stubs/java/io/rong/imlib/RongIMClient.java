/*
 * Stand-in for RongCloud's IM client (io.rong.imlib.RongIMClient), a chat service that cannot be had
 * here: a small working replacement that carries chat through the server replacement's relay (see
 * RelayClient). It keeps the conversations in memory, long-polls the relay on a background thread
 * while connected, and runs every callback and listener on the main thread.
 */
package io.rong.imlib;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.notification.PushNotificationMessage;

public class RongIMClient {

    private static final String TAG = "RongIMClient";
    /** How long one receive waits on the relay, and how long the client waits for its answer. */
    private static final int POLL_WAIT = 20000, POLL_TIMEOUT = 35000, CALL_TIMEOUT = 15000;

    public enum ErrorCode {
        UNKNOWN, NETWORK_ERROR, NOT_CONNECTED, NOT_FOUND, NOT_IN_DISCUSSION, NO_PERMISSION, INVALID_PARAMETER;

        static ErrorCode of(String relayError) {
            switch (relayError) {
                case "session":
                    return NOT_CONNECTED;
                case "not_found":
                    return NOT_FOUND;
                case "not_in_discussion":
                    return NOT_IN_DISCUSSION;
                case "no_permission":
                    return NO_PERMISSION;
                case "bad_request":
                    return INVALID_PARAMETER;
                default:
                    return UNKNOWN;
            }
        }
    }

    public abstract static class ConnectCallback {
        /** The relay knows no user for this token. */
        public abstract void onTokenIncorrect();

        /** Connected; the argument is the user's id. */
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class CreateDiscussionCallback {
        /** The argument is the new discussion's id. */
        public abstract void onSuccess(String discussionId);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        /** left: how many of the messages that arrived together are still to come. */
        boolean onReceived(Message message, int left);
    }

    /** Kept for the app; never called, since the replacement has no push channel (see PushNotificationMessage). */
    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTING, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, NETWORK_UNAVAILABLE
        }

        void onChanged(ConnectionStatus status);
    }

    /** Told, on the main thread, whenever a conversation or the user info shown with it changed (for the IM kit's screens). */
    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /** A conversation with its messages. */
    private static final class Entry {
        final Conversation conversation;
        final List<Message> messages = new ArrayList<>();

        Entry(Conversation conversation) {
            this.conversation = conversation;
        }
    }

    /** Answers of the relay, on the main thread. */
    private abstract static class Answer {
        abstract void ok(JSONObject answer) throws JSONException;

        abstract void failed(ErrorCode errorCode);
    }

    private static RongIMClient instance;
    private static OnReceiveMessageListener receiveMessageListener;
    private static OnReceivePushMessageListener receivePushMessageListener;
    private static ConnectionStatusListener connectionStatusListener;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Sends and calls, one at a time and in order. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("rong-worker"));
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final List<OnDataChangedListener> observers = new ArrayList<>();
    /** Received while no listener was set (main thread only): the next listener set hears them. */
    private final List<Message> unheard = new ArrayList<>();
    private Connection connection;
    /** A connection checks it is not stopped and connects to the relay under this: a stopped one never after a newer one. */
    private final Object connecting = new Object();
    private String userId;

    private RongIMClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A new client for this context; the previous one, if any, is stopped and its listeners dropped. */
    public static void init(Context context) {
        if (instance != null) {
            instance.stop(false);
            instance.worker.shutdown();
        }
        receiveMessageListener = null;
        receivePushMessageListener = null;
        connectionStatusListener = null;
        instance = new RongIMClient(context);
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /** Connects the client that init made; see the instance method. */
    public static void connect(String token, ConnectCallback callback) {
        if (instance == null) {
            throw new IllegalStateException("RongIMClient.init was not called");
        }
        instance.open(token, callback);
    }

    /** A listener set after messages came (the app sets it once connected) hears those first. */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
        final RongIMClient client = instance;
        if (listener != null && client != null) {
            client.main.post(() -> client.hear(new ArrayList<Message>()));
        }
    }

    public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
        receivePushMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    // ---- connection

    /**
     * Asks the relay whose token this is, then keeps receiving until disconnect, logout, or a newer
     * connection of the same user elsewhere (KICKED_OFFLINE_BY_OTHER_CLIENT).
     */
    private synchronized void open(String token, ConnectCallback callback) {
        if (connection != null) {
            connection.stop();
        }
        connection = new Connection(token, callback);
        Thread thread = daemon("rong-connection").newThread(connection);
        thread.start();
    }

    /** Stops receiving; the user stays known, and the conversations stay. */
    public void disconnect() {
        stop(true);
    }

    /** Stops receiving and forgets the user and the conversations. */
    public void logout() {
        stop(false);
        synchronized (this) {
            userId = null;
            entries.clear();
        }
        main.post(() -> unheard.clear());
        changed();
    }

    /** The connected user's id, or the last one's after a disconnect; null before the first connect and after logout. */
    public synchronized String getCurrentUserId() {
        return userId;
    }

    private void stop(boolean tell) {
        Connection stopped;
        synchronized (this) {
            stopped = connection;
            connection = null;
        }
        if (stopped != null && stopped.stop() && tell) {
            status(stopped, ConnectionStatusListener.ConnectionStatus.DISCONNECTED, true);
        }
    }

    private synchronized String session() {
        return connection == null ? null : connection.session;
    }

    private final class Connection implements Runnable {
        final String token;
        final ConnectCallback callback;
        volatile String session;
        volatile boolean stopped;

        Connection(String token, ConnectCallback callback) {
            this.token = token;
            this.callback = callback;
        }

        /** Ends this connection; true when it was still running. */
        boolean stop() {
            if (stopped) {
                return false;
            }
            stopped = true;
            if (session != null) {
                endSession(session);
            }
            return true;
        }

        @Override
        public void run() {
            status(this, ConnectionStatusListener.ConnectionStatus.CONNECTING, false);
            final JSONObject answer;
            try {
                synchronized (connecting) {
                    if (stopped) {
                        return;
                    }
                    answer = RelayClient.post("connect", json("token", token), CALL_TIMEOUT);
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "connect: " + e);
                ended(this);
                main.post(() -> callback.onError(ErrorCode.NETWORK_ERROR));
                return;
            }
            if (answer.has("error")) {
                ended(this);
                main.post(() -> {
                    if ("token".equals(answer.optString("error"))) {
                        callback.onTokenIncorrect();
                    } else {
                        callback.onError(ErrorCode.of(answer.optString("error")));
                    }
                });
                return;
            }
            session = answer.optString("session");
            final String user = answer.optString("userId");
            if (stopped) { // disconnected while connecting: end the session just opened
                endSession(session);
                return;
            }
            synchronized (RongIMClient.this) {
                if (userId != null && !userId.equals(user)) {
                    entries.clear();
                }
                userId = user;
            }
            main.post(() -> {
                if (!stopped) {
                    callback.onSuccess(user);
                }
            });
            status(this, ConnectionStatusListener.ConnectionStatus.CONNECTED, false);
            receive(user);
        }

        private void receive(String user) {
            boolean reachable = true;
            while (!stopped) {
                JSONObject answer;
                try {
                    JSONObject request = json("session", session);
                    request.put("wait", POLL_WAIT);
                    answer = RelayClient.post("receive", request, POLL_TIMEOUT);
                } catch (IOException | JSONException e) {
                    if (stopped) {
                        return;
                    }
                    Log.w(TAG, "receive: " + e);
                    if (reachable) {
                        reachable = false;
                        status(this, ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE, false);
                    }
                    pause(1000);
                    continue;
                }
                // what the relay handed over is the client's to keep, even when this connection stopped meanwhile
                final JSONArray messages = answer.optJSONArray("messages");
                if (messages != null && messages.length() > 0) {
                    main.post(() -> deliver(messages, user));
                }
                if (stopped) {
                    return;
                }
                if (!reachable) {
                    reachable = true;
                    status(this, ConnectionStatusListener.ConnectionStatus.CONNECTED, false);
                }
                if (answer.optBoolean("kicked") || answer.optBoolean("closed") || answer.has("error")) {
                    ended(this);
                    stopped = true;
                    status(this, answer.optBoolean("kicked")
                            ? ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT
                            : ConnectionStatusListener.ConnectionStatus.DISCONNECTED, true);
                    return;
                }
            }
        }
    }

    /** Tells the relay, on a thread of its own, that a session ends (a receive waiting on it returns). */
    private static void endSession(final String session) {
        daemon("rong-disconnect").newThread(() -> {
            try {
                RelayClient.post("disconnect", json("session", session), CALL_TIMEOUT);
            } catch (IOException | JSONException e) {
                Log.w(TAG, "disconnect: " + e);
            }
        }).start();
    }

    /** Forgets this connection if it is still the client's. */
    private synchronized void ended(Connection ended) {
        if (connection == ended) {
            connection = null;
        }
    }

    /** Tells the status listener on the main thread; when the connection has stopped, only if it was to end. */
    private void status(final Connection from, final ConnectionStatusListener.ConnectionStatus status, final boolean ending) {
        main.post(() -> {
            if (instance == this && (ending || !from.stopped) && connectionStatusListener != null) {
                connectionStatusListener.onChanged(status);
            }
        });
    }

    /** On the main thread: stores the received messages and hands each to the app's listener. */
    private void deliver(JSONArray received, String user) {
        if (instance != this || !user.equals(getCurrentUserId())) { // a client that a later init replaced, or a user who logged out
            return;
        }
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < received.length(); i++) {
            try {
                Message message = MessageCodec.decode(received.getJSONObject(i));
                if (message != null) {
                    messages.add(message);
                }
            } catch (JSONException e) {
                Log.w(TAG, "cannot read " + received.opt(i) + ": " + e);
            }
        }
        for (Message message : messages) {
            // the server's pushes are kept too, as the system conversation
            store(message, true);
        }
        hear(messages);
        changed();
    }

    /** On the main thread: hands the messages not yet heard, then these, to the app's listener, if there is one. */
    private void hear(List<Message> messages) {
        unheard.addAll(messages);
        while (!unheard.isEmpty() && receiveMessageListener != null) {
            Message message = unheard.remove(0);
            receiveMessageListener.onReceived(message, unheard.size());
        }
    }

    private void store(Message message, boolean unread) {
        boolean newDiscussion;
        synchronized (this) {
            newDiscussion = message.getConversationType() == Conversation.ConversationType.DISCUSSION
                    && entries.get(key(message.getConversationType(), message.getTargetId())) == null;
            Entry entry = entry(message.getConversationType(), message.getTargetId());
            entry.messages.add(message);
            entry.conversation.setLatestMessage(message);
            if (unread) {
                entry.conversation.setUnreadMessageCount(entry.conversation.getUnreadMessageCount() + 1);
            }
        }
        if (newDiscussion) {
            getDiscussion(message.getTargetId(), null);
        }
    }

    // ---- messages

    /**
     * Sends a message from the connected user: stored at once (SENDING), then, on the worker thread,
     * a local picture is uploaded to the relay's file store and the message handed to the relay;
     * the callback gets it SENT, or its error with the message FAILED.
     */
    public Message sendMessage(final Conversation.ConversationType type, final String targetId,
                               final MessageContent content, final ResultCallback<Message> callback) {
        final Message message = new Message(type, targetId, getCurrentUserId(), content);
        message.setSentStatus(Message.SentStatus.SENDING);
        store(message, false);
        changed();
        final String session = session();
        worker.execute(() -> {
            ErrorCode error = null;
            if (session == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else {
                try {
                    upload(content);
                    JSONObject request = json("session", session);
                    request.put("type", type.getName());
                    request.put("targetId", targetId);
                    request.put("objectName", MessageCodec.objectName(content));
                    request.put("content", MessageCodec.encode(content));
                    JSONObject answer = RelayClient.post("send", request, CALL_TIMEOUT);
                    if (answer.has("error")) {
                        error = ErrorCode.of(answer.optString("error"));
                    } else {
                        message.setSentTime(answer.optLong("time", message.getSentTime()));
                    }
                } catch (IOException | JSONException | RuntimeException e) {
                    Log.w(TAG, "send: " + e);
                    error = ErrorCode.NETWORK_ERROR;
                }
            }
            final ErrorCode failure = error;
            main.post(() -> {
                message.setSentStatus(failure == null ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                changed();
                if (callback != null) {
                    if (failure == null) {
                        callback.onSuccess(message);
                    } else {
                        callback.onError(failure);
                    }
                }
            });
        });
        return message;
    }

    /** A picture that is not yet on the relay goes to its file store; the remote URI serves as thumbnail too. */
    private void upload(MessageContent content) throws IOException, JSONException {
        if (!(content instanceof ImageMessage)) {
            return;
        }
        ImageMessage image = (ImageMessage) content;
        if (image.getRemoteUri() != null || image.getLocalUri() == null) {
            return;
        }
        String contentType = context.getContentResolver().getType(image.getLocalUri());
        byte[] bytes;
        try (InputStream in = context.getContentResolver().openInputStream(image.getLocalUri())) {
            if (in == null) {
                throw new IOException("cannot read " + image.getLocalUri());
            }
            bytes = RelayClient.readAll(in);
        }
        Uri remote = RelayClient.upload(bytes, contentType == null ? "image/jpeg" : contentType);
        image.setRemoteUri(remote);
        if (image.getThumUri() == null) {
            image.setThumUri(remote);
        }
    }

    /** The messages of a conversation, oldest first. */
    public synchronized List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        Entry entry = entries.get(key(type, targetId));
        return entry == null ? new ArrayList<Message>() : new ArrayList<>(entry.messages);
    }

    // ---- conversations

    /** The conversation, or an empty one with the default flags when it has none yet. */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Entry entry = entries.get(key(type, targetId));
        return copy(entry == null ? new Conversation(type, targetId) : entry.conversation);
    }

    /** Every conversation: the ones set to top first, then the latest message first. */
    public synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Entry entry : entries.values()) {
            list.add(copy(entry.conversation));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(time(b), time(a));
            }

            private long time(Conversation conversation) {
                return conversation.getLatestMessage() == null ? 0 : conversation.getLatestMessage().getSentTime();
            }
        });
        return list;
    }

    /** Marks the conversation read (its screen shows it). */
    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Entry entry = entries.get(key(type, targetId));
            if (entry == null || entry.conversation.getUnreadMessageCount() == 0) {
                return;
            }
            entry.conversation.setUnreadMessageCount(0);
        }
        changed();
    }

    public void getTotalUnreadCount(final ResultCallback<Integer> callback) {
        int total = 0;
        synchronized (this) {
            for (Entry entry : entries.values()) {
                total += entry.conversation.getUnreadMessageCount();
            }
        }
        final int count = total;
        main.post(() -> callback.onSuccess(count));
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, final boolean isTop,
                                     final ResultCallback<Boolean> callback) {
        synchronized (this) {
            entry(type, targetId).conversation.setTop(isTop);
        }
        changed();
        if (callback != null) {
            main.post(() -> callback.onSuccess(true));
        }
    }

    public void clearMessages(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        boolean had;
        synchronized (this) {
            Entry entry = entries.get(key(type, targetId));
            had = entry != null;
            if (had) {
                entry.messages.clear();
                entry.conversation.setLatestMessage(null);
                entry.conversation.setUnreadMessageCount(0);
            }
        }
        changed();
        final boolean cleared = had;
        if (callback != null) {
            main.post(() -> callback.onSuccess(cleared));
        }
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final Conversation.ConversationNotificationStatus status,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            entry(type, targetId).conversation.setNotificationStatus(status);
        }
        if (callback != null) {
            main.post(() -> callback.onSuccess(status));
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  final ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        final Conversation.ConversationNotificationStatus status = getConversation(type, targetId).getNotificationStatus();
        main.post(() -> callback.onSuccess(status));
    }

    private Entry entry(Conversation.ConversationType type, String targetId) {
        String key = key(type, targetId);
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(new Conversation(type, targetId));
            entries.put(key, entry);
        }
        return entry;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.getName() + "/" + targetId;
    }

    private static Conversation copy(Conversation conversation) {
        Conversation copy = new Conversation(conversation.getConversationType(), conversation.getTargetId());
        copy.setConversationTitle(conversation.getConversationTitle());
        copy.setLatestMessage(conversation.getLatestMessage());
        copy.setUnreadMessageCount(conversation.getUnreadMessageCount());
        copy.setTop(conversation.isTop());
        copy.setNotificationStatus(conversation.getNotificationStatus());
        return copy;
    }

    // ---- discussions (kept by the relay)

    /** The creator becomes a member too. */
    public void createDiscussion(final String name, List<String> userIds, final CreateDiscussionCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("name", name);
            request.put("members", new JSONArray(userIds));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call("discussion/create", request, new Answer() {
            @Override
            void ok(JSONObject answer) throws JSONException {
                String id = answer.getString("id");
                setTitle(Conversation.ConversationType.DISCUSSION, id, name);
                callback.onSuccess(id);
            }

            @Override
            void failed(ErrorCode errorCode) {
                callback.onError(errorCode);
            }
        });
    }

    /** Also keeps the discussion's name as its conversation's title. */
    public void getDiscussion(final String discussionId, final ResultCallback<Discussion> callback) {
        call("discussion/get", json("id", discussionId), new Answer() {
            @Override
            void ok(JSONObject answer) throws JSONException {
                List<String> members = new ArrayList<>();
                JSONArray list = answer.getJSONArray("members");
                for (int i = 0; i < list.length(); i++) {
                    members.add(list.getString(i));
                }
                Discussion discussion = new Discussion(answer.getString("id"), answer.getString("name"),
                        answer.getString("creatorId"), members);
                setTitle(Conversation.ConversationType.DISCUSSION, discussionId, discussion.getName());
                if (callback != null) {
                    callback.onSuccess(discussion);
                }
            }

            @Override
            void failed(ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
        JSONObject request = json("id", discussionId);
        try {
            request.put("members", new JSONArray(userIds));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call("discussion/add", request, operation(callback, null));
    }

    /** The creator removes anyone; a member only himself. */
    public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
        JSONObject request = json("id", discussionId);
        try {
            request.put("userId", userId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call("discussion/remove", request, operation(callback, null));
    }

    public void quitDiscussion(String discussionId, OperationCallback callback) {
        call("discussion/quit", json("id", discussionId), operation(callback, null));
    }

    public void setDiscussionName(final String discussionId, final String name, OperationCallback callback) {
        JSONObject request = json("id", discussionId);
        try {
            request.put("name", name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        call("discussion/rename", request, operation(callback, new Runnable() {
            @Override
            public void run() {
                setTitle(Conversation.ConversationType.DISCUSSION, discussionId, name);
            }
        }));
    }

    private Answer operation(final OperationCallback callback, final Runnable done) {
        return new Answer() {
            @Override
            void ok(JSONObject answer) {
                if (done != null) {
                    done.run();
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            void failed(ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        };
    }

    /** Names an existing conversation. */
    private void setTitle(Conversation.ConversationType type, String targetId, String title) {
        synchronized (this) {
            Entry entry = entries.get(key(type, targetId));
            if (entry == null || title.equals(entry.conversation.getConversationTitle())) {
                return;
            }
            entry.conversation.setConversationTitle(title);
        }
        changed();
    }

    /** One relay action for the connected user, on the worker thread; the answer comes on the main thread. */
    private void call(final String action, final JSONObject request, final Answer answer) {
        final String session = session();
        if (session == null) {
            main.post(() -> answer.failed(ErrorCode.NOT_CONNECTED));
            return;
        }
        worker.execute(() -> {
            JSONObject result = null;
            ErrorCode error;
            try {
                request.put("session", session);
                result = RelayClient.post(action, request, CALL_TIMEOUT);
                error = result.has("error") ? ErrorCode.of(result.getString("error")) : null;
            } catch (IOException | JSONException e) {
                Log.w(TAG, action + ": " + e);
                error = ErrorCode.NETWORK_ERROR;
            }
            final JSONObject ok = result;
            final ErrorCode failure = error;
            main.post(() -> {
                if (failure != null) {
                    answer.failed(failure);
                    return;
                }
                try {
                    answer.ok(ok);
                } catch (JSONException e) {
                    Log.w(TAG, action + ": " + e);
                    answer.failed(ErrorCode.UNKNOWN);
                }
            });
        });
    }

    // ---- observers of the IM kit's screens

    public void addOnDataChangedListener(OnDataChangedListener listener) {
        synchronized (observers) {
            observers.add(listener);
        }
    }

    public void removeOnDataChangedListener(OnDataChangedListener listener) {
        synchronized (observers) {
            observers.remove(listener);
        }
    }

    /** Tells the observers, on the main thread, that something they show changed. */
    public void changed() {
        main.post(() -> {
            List<OnDataChangedListener> now;
            synchronized (observers) {
                now = new ArrayList<>(observers);
            }
            for (OnDataChangedListener observer : now) {
                observer.onDataChanged();
            }
        });
    }

    // ---- helpers

    private static JSONObject json(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
