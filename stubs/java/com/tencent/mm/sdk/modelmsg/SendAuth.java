/*
 * Stand-in for the WeChat SDK's sign-in messages (com.tencent.mm.sdk.modelmsg.SendAuth), part of a
 * sign-in service that cannot be had: the request the app sends and the answer it reads.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /** Asks the user to sign in with WeChat. */
    public static class Req extends BaseReq {
        /** What the app asks for. */
        public String scope;
        /** Comes back with the answer. */
        public String state;
    }

    /** The sign-in's answer. */
    public static class Resp extends BaseResp {
        /** On success, the code to get the access token with. */
        public String code;
    }
}
