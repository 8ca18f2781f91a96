/*
 * Stand-in for RongCloud's IM kit wrapper of its client (io.rong.imkit.RongIMClientWrapper), part of an
 * IM SDK that cannot be had here: hands the app's calls to the replacement's RongIMClient.
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

public class RongIMClientWrapper {

    private static final RongIMClientWrapper instance = new RongIMClientWrapper();

    private RongIMClientWrapper() {
    }

    public static RongIMClientWrapper getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    /** Answers 0 when RongIM was not initialised. */
    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient client = RongIMClient.getInstance();
        if (client == null) {
            callback.onSuccess(0);
        } else {
            client.getTotalUnreadCount(callback);
        }
    }
}
