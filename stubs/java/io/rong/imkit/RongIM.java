/*
 * Stand-in for RongCloud's IM kit (io.rong.imkit.RongIM), a chat service that cannot be had here:
 * a small replacement that carries chat through the server replacement (see README).
 */
package io.rong.imkit;

import android.content.Context;

public class RongIM {

    private static RongIM instance;

    private final Context context;
    private String token; // the chat token of the connection, null when not connected

    private RongIM(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RongIM(context);
        }
    }

    public static RongIM getInstance() {
        return instance;
    }

    public void disconnect() {
        token = null;
    }
}
