/*
 * Auto-login on the start screen. b posts the cached contacts at once. a starts two independent
 * requests, the profile fetch that leads to the chat token and the team list, so their events can
 * arrive in either order. The profile branch posts a pair of events, h.b then h.e, with the same
 * outcome on every path.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.presenter.module_startup.b.h;

import org.json.JSONObject;

import java.util.List;

import io.rong.eventbus.EventBus;

/**
 * 自动登录（启动页）：本机的联系人，聊天令牌和团队列表
 */
public class ab extends AccountEngine {

    public ab(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 本机缓存的联系人（联系人引擎取来的）-> h.a
     */
    public void b(String phone) {
        // No request is made; the event is always marked successful with an empty message.
        eventBus.post(new h.a(true, "", com.galvivel.galvivel.c.a.c.a(context).b(context)));
    }

    /**
     * 用户的名字（showMeta.do）和聊天令牌 -> h.b、h.e；团队列表 -> h.c
     */
    public void a(final String userId, final String phone) {
        post(NetConstancts.SHOW_PERSON_DATA, params("USERID", userId), new Answer() {
            @Override
            public void done(JSONObject response) {
                // A SUCEESS other than "1" is routed to failed(), so a server refusal posts the
                // same pair of events as a network error.
                if (!response.optString("SUCEESS").equals("1")) {
                    failed();
                    return;
                }
                String name = response.optString("NAME");
                // The chat name falls back to the phone when the profile has no NAME.
                chatToken(userId, name.isEmpty() ? phone : name, new Result<String>() {
                    @Override
                    public void done(boolean ok, String message, String token) {
                        eventBus.post(new h.b(ok, message, token));
                        eventBus.post(new h.e(ok, message));
                    }
                });
            }

            @Override
            public void failed() {
                eventBus.post(new h.b(false, "获取用户信息失败", null));
                eventBus.post(new h.e(false, "获取用户信息失败"));
            }
        });
        // Started alongside the profile request, not after it.
        teams(userId, new Result<List<VTeam>>() {
            @Override
            public void done(boolean ok, String message, List<VTeam> teams) {
                eventBus.post(new h.c(ok, message, teams));
            }
        });
    }

    public void e() {
        unregister();
    }
}
