/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), a sign-in service
 * that cannot be had: the IWXAPI it makes cannot reach WeChat. registerApp and sendReq return false,
 * and sendReq answers as WeChat answers an app, by starting the app's <package>.wxapi.WXEntryActivity
 * (singleTop, so an open one gets it through onNewIntent) with an intent from which handleIntent
 * gives the handler a SendAuth.Resp whose errCode says that WeChat is not available.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Unavailable(context);
    }

    /** The IWXAPI of a device without WeChat. */
    private static class Unavailable implements IWXAPI {

        /** The intent extra of the stand-in's answer: its errCode. */
        private static final String EXTRA_ERR_CODE = "com.tencent.mm.sdk.openapi.errCode";
        /** The errCode of every answer: WeChat is not available (none of the codes that ErrCode names). */
        private static final int ERR_NOT_AVAILABLE = -5;

        private final Context context;

        Unavailable(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq request) {
            final Intent answer = new Intent()
                    .setComponent(new ComponentName(context.getPackageName(),
                            context.getPackageName() + ".wxapi.WXEntryActivity"))
                    .putExtra(EXTRA_ERR_CODE, ERR_NOT_AVAILABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(context instanceof Activity)) {
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        context.startActivity(answer);
                    } catch (ActivityNotFoundException e) {
                        Log.w("WXAPI", "no WXEntryActivity to answer", e);
                    }
                }
            });
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp response = new SendAuth.Resp();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_NOT_AVAILABLE);
            handler.onResp(response);
            return true;
        }
    }
}
