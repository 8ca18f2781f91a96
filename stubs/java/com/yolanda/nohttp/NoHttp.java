/*
 * Stand-in for the NoHttp library (com.yolanda.nohttp), which is not served: the members that the
 * app calls, written from its callers.
 */
package com.yolanda.nohttp;

import android.content.Context;

public class NoHttp {

    private static Context context;

    public static void initialize(Context context) {
        NoHttp.context = context.getApplicationContext();
    }
}
