/*
 * Stand-in for QQ Connect's entry point (com.tencent.tauth.Tencent), a sign-in service that cannot be
 * had: there is never a session, and a login answers onError (QQ sign-in is not available), on the
 * main thread after the call returns.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Whether a signed-in session is there: never. */
    public boolean isSessionValid() {
        return false;
    }

    /** Signs in: listener hears onError, as QQ sign-in cannot be had. */
    public void login(Activity activity, String scope, IUiListener listener) {
        notAvailable(listener);
    }

    /** The signed-in user's openid: none, as there is never a session. */
    public String getOpenId() {
        return null;
    }

    /** The session's token (with no signed-in user). */
    public QQToken getQQToken() {
        return token;
    }

    /** Hands an activity result from QQ's login screen to listener; the stand-in starts none, so there is nothing to hand. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    /** Tells listener, on the main thread, that QQ sign-in is not available. */
    private static void notAvailable(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError("QQ sign-in is not available"));
            }
        });
    }
}
