/*
 * Stand-in for QQ Connect's user information request (com.tencent.connect.UserInfo), part of a sign-in
 * service that cannot be had: the request answers onError (QQ sign-in is not available).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /** Asks for the signed-in user's profile: listener hears onError on the main thread. */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError("QQ sign-in is not available"));
            }
        });
    }
}
