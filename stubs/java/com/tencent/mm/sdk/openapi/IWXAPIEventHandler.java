/*
 * Stand-in for the WeChat SDK's handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler), part of a
 * sign-in service that cannot be had: hears what IWXAPI.handleIntent finds in an intent from WeChat.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq request);

    void onResp(BaseResp response);
}
