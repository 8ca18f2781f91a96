/*
 * Shared request helpers for the startup engines. Each request method builds string form
 * parameters with params, posts them, reads the SUCCESS code of the JSON answer and reports
 * through a single Result callback with a message ready to show. A network failure reaches the
 * same callback through Answer.failed, so callers handle one path. Subclasses turn Result values
 * into EventBus posts. signedIn writes the preferences that mark a completed login, and its
 * event-posting overload posts the event first and saves the account afterwards.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.PrefUtils;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 启动流程各引擎共用的请求：验证码、登录、绑定手机、聊天令牌、团队列表，以及登录完成时存下的设置
 */
abstract class AccountEngine extends Engine {

    /** 一个请求的结果 */
    interface Result<T> {
        /**
         * ok is the outcome and message is user-facing text; value depends on the request and may
         * be null or a fallback such as "0" or "" when the request fails.
         */
        void done(boolean ok, String message, T value);
    }

    AccountEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * Pairs alternating keys and values into a map, so the argument count must be even; an odd
     * count throws ArrayIndexOutOfBoundsException on the last key. A null value is sent as "",
     * e.g. params("PHONE", null) gives {PHONE=""}. A repeated key keeps its last value.
     */
    static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1] == null ? "" : keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * 登录完成：存用户 id（字符串）、手机号和自动登录
     */
    void signedIn(String userId, String phone) {
        PrefUtils.put(context, "userId", userId);
        // A null phone is stored as "" rather than null.
        PrefUtils.put(context, "phone", phone == null ? "" : phone);
        PrefUtils.put(context, "autoLogin", "true");
    }

    /**
     * 发出登录完成的事件，再存下帐号：界面收到事件时会存它自己的（可能是空的）USERID，帐号的用户 id 要留在最后
     */
    void signedIn(Object event, String userId, String phone) {
        eventBus.post(event);
        signedIn(userId, phone);
    }

    /**
     * 发验证码（getCode.do）：value 为 "1" 已发送，"-1" 手机号已注册（RE）或未注册（FO），"0" 失败
     */
    void getCode(String phone, final String sign, final Result<String> result) {
        post(NetConstancts.NET_REGISTER_GET_COEE, params("PHONE", phone, "SIGN", sign), new Answer() {
            @Override
            public void done(JSONObject response) {
                // optString gives "" when SUCCESS is missing, and that falls through to the
                // generic failure branch.
                String code = response.optString("SUCCESS");
                if (code.equals("1")) {
                    result.done(true, "验证码已发送", code);
                } else if (code.equals("-1")) {
                    // The meaning of "-1" depends on the sign: for FO the phone has no account,
                    // for any other sign it already has one. The value stays "-1" so callers can
                    // tell this case apart from "0".
                    result.done(false, sign.equals("FO") ? "该手机号还未注册" : "该手机号已经被注册", code);
                } else {
                    // Any other code, including an empty one, is normalised to "0".
                    result.done(false, "获取验证码失败", "0");
                }
            }

            @Override
            public void failed() {
                result.done(false, "获取验证码失败，请检查网络", "0");
            }
        });
    }

    /**
     * 核对验证码（checkCode.do）：value 为服务器答出的用户 id（FO 和手机号已有帐号的 BI），没有时为 ""
     */
    void checkCode(String phone, String code, String sign, final Result<String> result) {
        post(NetConstancts.NET_REGISTER_POST_COEE, params("PHONE", phone, "CODE", code, "SIGN", sign), new Answer() {
            @Override
            public void done(JSONObject response) {
                // USERID is read even when the check fails; optString returns "" when the key is
                // absent.
                boolean ok = response.optString("SUCCESS").equals("1");
                result.done(ok, ok ? "验证成功" : "验证码错误", response.optString("USERID"));
            }

            @Override
            public void failed() {
                result.done(false, "验证失败，请检查网络", "");
            }
        });
    }

    /**
     * 手机号和密码登录（doLogin.do）：value 为回答（SUCCESS 是用户 id，USAERNAME 是名字）
     */
    void login(String phone, String password, final Result<JSONObject> result) {
        post(NetConstancts.NET_LOGIN, params("VID", phone, "PASSWORD", password), new Answer() {
            @Override
            public void done(JSONObject response) {
                String code = response.optString("SUCCESS");
                // Codes are checked in order: "-1" means an unknown account, "0" or a missing code
                // means a wrong password, and anything else is the user id, e.g. SUCCESS "1024"
                // counts as success.
                if (code.equals("-1")) {
                    result.done(false, "帐号不存在", response);
                } else if (code.equals("0") || code.isEmpty()) {
                    result.done(false, "登录失败，请检查密码是否输入错误", response);
                } else {
                    result.done(true, "登录成功", response);
                }
            }

            @Override
            public void failed() {
                // The value is null only on a network failure; when the server answers, the whole
                // response is passed even if ok is false.
                result.done(false, "登录失败，请检查网络", null);
            }
        });
    }

    /**
     * 给第三方帐号 userId 绑定核对过 BI 验证码的手机号（bindPhone.do）；手机号已有帐号时登录到那个帐号。
     * value 为回答（SUCCESS 是用户 id，PHONE 是手机号）
     */
    void bindPhone(String userId, String phone, String username, String password, final Result<JSONObject> result) {
        post(NetConstancts.BIND_PHONE, params("USERID", userId, "PHONE", phone, "USERNAME", username,
                "PASSWORD", password), new Answer() {
            @Override
            public void done(JSONObject response) {
                // The fallback "0" makes a missing SUCCESS count as failure; any other value, such
                // as a user id, counts as success.
                boolean ok = !response.optString("SUCCESS", "0").equals("0");
                result.done(ok, ok ? "绑定成功" : "绑定失败", response);
            }

            @Override
            public void failed() {
                result.done(false, "绑定失败，请检查网络", null);
            }
        });
    }

    /**
     * 聊天令牌（getRongYunToken.do），存为 "rongToken"
     */
    void chatToken(String userId, String username, final Result<String> result) {
        post(NetConstancts.RONG_TOKEN, params("USERID", userId, "USERNAME", username), new Answer() {
            @Override
            public void done(JSONObject response) {
                String token = response.optString("ROTOKEN");
                // Success needs both SUCCESS "1" and a non-empty ROTOKEN. Only then is the token
                // saved, so a failed call leaves any earlier rongToken in place.
                if (response.optString("SUCCESS").equals("1") && !token.isEmpty()) {
                    PrefUtils.put(context, "rongToken", token);
                    result.done(true, "", token);
                } else {
                    result.done(false, "连接聊天服务失败", null);
                }
            }

            @Override
            public void failed() {
                result.done(false, "连接聊天服务失败，请检查网络", null);
            }
        });
    }

    /**
     * 用户的团队（showUserTeamMeta.do），经 a.a.a.b 缓存，c.a.c 读它
     */
    void teams(String userId, final Result<List<VTeam>> result) {
        post(NetConstancts.SHOW_TEAM, params("USERID", userId), new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if (!response.optString("SUCCESS").equals("1")) {
                    result.done(false, "获取团队失败", null);
                    return;
                }
                List<VTeam> teams = new ArrayList<>();
                // getJSONArray and getString throw JSONException when TEAM_LIST, TEAM_ID or
                // TEAM_NAME is missing, which leaves done before result is called. ICON and
                // OWNERID are optional and become "".
                JSONArray list = response.getJSONArray("TEAM_LIST");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    VTeam team = new VTeam();
                    team.setId(item.getString("TEAM_ID"));
                    team.setTeamName(item.getString("TEAM_NAME"));
                    team.setTeamLogo(item.optString("ICON"));
                    team.setOwnerId(item.optString("OWNERID"));
                    teams.add(team);
                }
                // The list is cached before the result is reported, so a listener that reads the
                // cache when the event arrives sees the new teams.
                new com.galvivel.galvivel.a.a.a.b(context).c(teams);
                result.done(true, "", teams);
            }

            @Override
            public void failed() {
                result.done(false, "获取团队失败，请检查网络", null);
            }
        });
    }
}
