/*
 * Stand-in for the WeChat SDK's answer base (com.tencent.mm.sdk.modelbase.BaseResp), part of a sign-in
 * service that cannot be had: the answer's error code and the codes that the app tells apart.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** The codes of errCode. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /** ErrCode.ERR_OK, or why the request failed. */
    public int errCode;
}
