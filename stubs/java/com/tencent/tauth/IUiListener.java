/*
 * Stand-in for QQ Connect's answer listener (com.tencent.tauth.IUiListener), part of a sign-in service
 * that cannot be had: the calls that the app's listener takes. The stand-in only ever calls onError.
 */
package com.tencent.tauth;

public interface IUiListener {

    /** response: the answer (a JSON object). */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
