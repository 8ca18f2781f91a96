/*
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq), part of a sign-in
 * service that cannot be had: the type of what the app sends (SendAuth.Req) and may be sent.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
