/*
 * Starts a WeChat login as soon as it is created and receives WeChat's reply. onCreate (not on
 * the bus: it has no handlers, and registering it would throw) builds loginEngine, creates and
 * registers the IWXAPI, then sends a SendAuth request. An intent arriving through onNewIntent is handed to wxApi.handleIntent, which calls
 * back onReq or onResp on this handler. onResp passes the auth code to loginEngine.a only on
 * success, and then always finishes the activity.
 */
package com.galvivel.galvivel.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.galvivel.galvivel.c.a.b;
import com.galvivel.galvivel.presenter.module_startup.a.x;
import com.galvivel.galvivel.view.base.VBaseActivity;

import io.rong.eventbus.EventBus;

/**
 * WXEntryActivity
 * 微信回调功能主页面
 */

public class WXEntryActivity extends VBaseActivity implements IWXAPIEventHandler {

    // IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI wxApi;
    /**
     * 构建一个EventBus实例
     */
    private EventBus eventBus;

    /**
     * 微信登录的loginEngine
     */
    private x loginEngine;

    /**
     * 发起一个微信登录认证
     */
    private void sendAuthRequest() {
        try {
            SendAuth.Req request = new SendAuth.Req();
            request.scope = "snsapi_userinfo";// 固定，不用修改
            request.state = "wechat";// 用于判断请求来源
            wxApi.sendReq(request);

        } catch (Exception e) {
            // Any exception while building or sending the request is caught, so onCreate still
            // completes and the activity stays open.
            showToast("login" , false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.eventBus = EventBus.getDefault();
        this.loginEngine = new x(this, this.eventBus);
        b.a(this);
        // 通过WXAPIFactory工厂获取IWXApI的示例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // This must come last: it uses wxApi, which is null until the two preceding lines run.
        sendAuthRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before the SDK parses it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {
        showToast("第三方应用" , true);
    }

    @Override
    public void onResp(BaseResp resp) {

        String result = "";

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = "OK";
                showToast("微信登录成功");

                // The cast relies on the only request sent being the SendAuth one from
                // sendAuthRequest.
                SendAuth.Resp resp_login = (SendAuth.Resp) resp;
                String code = resp_login.code;
                //根据code去拿AccessToken 以及 openID
                loginEngine.a(code);

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "CANCEL";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "auth_denide";

                break;
            default:
                result = "unknow";
                break;
        }
        Log.d("微信回调", "result:" + result);

        // finish runs for every errCode, whether success, cancel, denial or unknown. The result
        // string is only logged.
        finish();

    }


    @Override
    protected void onResume() {
        super.onResume();

    }
}
