/*
 * Stand-in for QQ Connect's error (com.tencent.tauth.UiError), part of a sign-in service that cannot be
 * had: what IUiListener.onError receives; its text says why.
 */
package com.tencent.tauth;

public class UiError {

    private final String message;

    public UiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
