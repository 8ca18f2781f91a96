/*
 * Sends the current user's request to join a team and turns the server's SUCCESS code into an e.a
 * event with a message for the user, or a network-failure event when the request fails.
 */
package com.galvivel.galvivel.presenter.c.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.c.c.e;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 申请加入团队（扫描团队二维码之后）
 */
public class d extends Engine {

    public d(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 当前用户申请加入团队，团队的创建者和管理员收到申请；结果为 e.a
     */
    public void a(String teamId, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", String.valueOf(h.b(context, "userId", "")));
        params.put("TEAMID", teamId);
        // REMARK is built from the phone; for example, phone "123" gives "123申请加入团队".
        params.put("OPERATION", "Initiative");
        params.put("REMARK", phone + "申请加入团队");
        post(NetConstancts.NET_MYTEAM_ADD, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // optString returns "" for a missing SUCCESS, which falls to default. Only "1"
                // counts as success, "-1" and "-2" get their own messages, and every other code
                // gives 申请失败.
                switch (response.optString("SUCCESS")) {
                    case "1":
                        eventBus.post(new e.a(true, "申请已发送，等待管理员同意"));
                        break;
                    case "-1":
                        eventBus.post(new e.a(false, "团队不存在"));
                        break;
                    case "-2":
                        eventBus.post(new e.a(false, "你已经是该团队的成员"));
                        break;
                    default:
                        eventBus.post(new e.a(false, "申请失败"));
                        break;
                }
            }

            @Override
            public void failed() {
                eventBus.post(new e.a(false, "网络连接失败"));
            }
        });
    }
}
