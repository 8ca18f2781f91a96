package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.module_startup.b.e;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import io.rong.eventbus.EventBus;

/**
 * 手机号和密码登录：登录、取团队、取聊天令牌
 */
public class r extends AccountEngine {

    /** 登录回答的名字，取聊天令牌时用 */
    private String username;

    public r(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 登录 -> e.e_2，c() 为用户 id
     */
    public void a(String phone, String password) {
        login(phone, password, new Result<JSONObject>() {
            @Override
            public void done(boolean ok, String message, JSONObject answer) {
                if (ok) {
                    username = answer.optString("USAERNAME");
                }
                eventBus.post(new e.e_2(ok, message, ok ? answer.optString("SUCCESS") : null));
            }
        });
    }

    /**
     * 用户的团队，缓存下来 -> e.c；用户的联系人，缓存下来 -> e.a
     */
    public void a(String userId) {
        teams(userId, new Result<List<VTeam>>() {
            @Override
            public void done(boolean ok, String message, List<VTeam> teams) {
                eventBus.post(new e.c(ok, message, teams));
            }
        });
        post(NetConstancts.CONTACT_LIST, params("USERID", userId), new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new e.a(false, response.optString("MESSAGE", "获取联系人失败"), null));
                    return;
                }
                List<VContacts> contacts = com.galvivel.galvivel.presenter.g.b.a.contacts(response);
                new com.galvivel.galvivel.a.a.a.a(context).c(contacts);
                eventBus.post(new e.a(true, "", contacts));
            }

            @Override
            public void failed() {
                eventBus.post(new e.a(false, "获取联系人失败，请检查网络", null));
            }
        });
    }

    /**
     * 取聊天令牌，存下帐号 -> e.f（登录完成）
     */
    public void b(final String userId, final String phone) {
        chatToken(userId, username == null || username.isEmpty() ? phone : username, new Result<String>() {
            @Override
            public void done(boolean ok, String message, String token) {
                if (ok) {
                    signedIn(userId, phone);
                }
                eventBus.post(new e.f(ok, message));
            }
        });
    }

    public void e() {
        unregister();
    }
}
