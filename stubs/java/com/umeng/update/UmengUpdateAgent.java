/*
 * Stand-in for Umeng's update service (com.umeng.update), which cannot be had: every check answers
 * that there is no update (status 1).
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** The status of a check that found no newer version. */
    static final int NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for an update: there is none, which the listener hears. */
    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(NO_UPDATE, null);
        }
    }

    /** Shows the dialog of an available update; the stand-in never has one. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
