/*
 * Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI), part of a sign-in service that
 * cannot be had: what the app calls on it (see WXAPIFactory for what the stand-in does).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app with WeChat; false when it could not. */
    boolean registerApp(String appId);

    /** Sends request to WeChat; false when it could not. */
    boolean sendReq(BaseReq request);

    /** Hands what intent carries from WeChat to handler; false when it carries nothing from WeChat. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
