/*
 * Asks the server whether a newer version than the given code exists and posts one b event per
 * request. A SUCCESS of "1" carries MESSAGE, URL, DESCRIPTION, VERSION and PATH from the response.
 * Any other answer carries only a message. A network failure posts a fixed network-error message.
 */
package com.galvivel.galvivel.presenter.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.b.a.b;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 设置：检查更新
 */
public class i extends Engine {

    public i(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 服务器有比 versionCode 新的版本时 b.a() 为真，带 APK 的地址、说明、版本号和路径
     */
    public void a(String versionCode) {
        Map<String, String> params = new HashMap<>();
        params.put("VERSIONCODE", versionCode);
        post(NetConstancts.CHECK_VERSION, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Only the string "1" counts as an update being available. A missing SUCCESS reads
                // as "" and goes to the else branch.
                if ("1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new b(true, response.optString("MESSAGE"), response.optString("URL"),
                            response.optString("DESCRIPTION"), response.optString("VERSION"), response.optString("PATH")));
                } else {
                    // The optString fallback supplies the no-update text when MESSAGE is absent,
                    // and all extra fields are null.
                    eventBus.post(new b(false, response.optString("MESSAGE", "无更新版本"), null, null, null, null));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new b(false, "网络错误", null, null, null, null));
            }
        });
    }
}
