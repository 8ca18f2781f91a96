/*
 * Stand-in for RongCloud's IM kit context (io.rong.imkit.RongContext), part of an IM SDK that cannot be
 * had here: the application context of the chat replacement, with the cache of user info from which
 * its screens take names.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

    private static RongContext instance;

    /** user id → user info; filled from several threads. */
    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context.getApplicationContext());
    }

    /** Null before RongIM.init. */
    public static RongContext getInstance() {
        return instance;
    }

    public Map<String, UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
}
