/*
 * Serves the main screen by loading users by id through one shared request path into a static
 * cache, and reports results as bus events rather than return values. In e() the chat token step
 * starts only after the profile has loaded: a stored token is posted at once, otherwise g()
 * fetches one. The synchronous lookups d() and a(String) only read the cache; a(String) also
 * starts a background load whose result reaches the chat user info later. i() empties the cache
 * and the token so the next account starts fresh.
 */
package com.galvivel.galvivel.presenter.i.b;

import android.content.Context;
import android.util.Log;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.bean.VUser;
import com.galvivel.galvivel.c.a.h;
import com.galvivel.galvivel.presenter.Engine;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 主页引擎：自己的资料、按 id 找用户（聊天的用户信息）、扫码得到的用户、项目和团队、名片二维码、
 * 聊天凭证、退出登录的清理、保存推送来的系统通知
 */
public class a extends Engine {

    private static final String TAG = "MainPageEngine";
    private static final String NET_ERROR = "网络连接失败";

    /** 用户 id → 用户，异步加载的结果；聊天的用户信息从这里同步取 */
    private static final Map<String, VUser> users = new ConcurrentHashMap<>();
    /** 已经在加载（或加载失败）的用户 id，不再重复请求 */
    private static final Set<String> requested = Collections.synchronizedSet(new HashSet<String>());

    public a(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * Reads the id from preferences on each call, so it reflects whatever is stored at that
     * moment; with nothing stored the default turns it into an empty string.
     */
    private String userId() {
        return String.valueOf(h.b(context, "userId", ""));
    }

    /**
     * 获取个人资料 → presenter.i.c.a.f；成功后连接聊天（有保存的 token 时直接给出，否则去取）
     */
    public void e() {
        final String userId = userId();
        loadUser(userId, new UserAnswer() {
            @Override
            public void loaded(VUser user) {
                // The phone is written only when none is stored yet and the server sent one, so a
                // phone already saved locally is not overwritten here; d() falls back to this
                // stored value.
                if (String.valueOf(h.b(context, "phone", "")).isEmpty() && user.getPhone() != null) {
                    h.a(context, "phone", user.getPhone());
                }
                // The profile event goes out before the token step, so the profile can be shown
                // even if the token fetch later fails.
                eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.f(true, null, user));
                String token = String.valueOf(h.b(context, "rongToken", ""));
                // An empty stored token triggers a fetch through g(), which saves the result; a
                // non-empty token is reused without asking the server.
                if (token.isEmpty()) {
                    g();
                } else {
                    eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.d(true, null, token));
                }
            }

            @Override
            public void failed(String message) {
                eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.f(false, message, null));
            }
        });
    }

    /**
     * 当前用户（同步）：资料未到时由偏好里的 id 构成，名字和简介不为 null
     */
    public VUser d() {
        // A cache hit returns the cached object itself, shared with other callers. A miss builds a
        // placeholder from preferences that is not cached, so each call builds a new one until a
        // load fills the cache.
        VUser user = users.get(userId());
        if (user != null) {
            return user;
        }
        user = new VUser();
        user.setUserId(userId());
        user.setUsername("");
        user.setIntroduction("");
        user.setPhone(String.valueOf(h.b(context, "phone", "")));
        return user;
    }

    /**
     * 按 id 找用户（同步，聊天的用户信息提供者在主线程调用）：从缓存取，没有时返回 null 并在后台加载，
     * 加载到后刷新聊天的用户信息
     */
    public VUser a(String userId) {
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        VUser user = users.get(userId);
        // Set.add returns false when the id is already present, so checking and marking happen in
        // one step and two lookups of the same unknown id start only one load.
        if (user == null && requested.add(userId)) {
            loadUser(userId, new UserAnswer() {
                @Override
                public void loaded(VUser user) {
                    RongIM im = RongIM.getInstance();
                    if (im != null) {
                        // Pushes the loaded name and icon into the chat SDK's user cache, so views
                        // that got null from this method earlier can show the user; skipped when
                        // the chat instance is null.
                        im.refreshUserInfoCache(new UserInfo(user.getUserId(), user.getUsername(),
                                com.galvivel.galvivel.b.b.a.a.a(user.getIcon(), true)));
                    }
                }

                @Override
                public void failed(String message) {
                    Log.e(TAG, "user " + message);
                }
            });
        }
        // Returns null on a miss even after starting a load; the loaded user arrives only through
        // the chat cache refresh, never through this return value.
        return user;
    }

    /**
     * 扫码得到的用户 → presenter.i.c.a.e（失败时不发）
     */
    public void c(String userId) {
        // Unlike a(String), there is no id check or cache lookup: every call goes to the server,
        // and a failure is only logged, so the screen gets no event.
        loadUser(userId, new UserAnswer() {
            @Override
            public void loaded(VUser user) {
                eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.e(true, null, user));
            }

            @Override
            public void failed(String message) {
                Log.e(TAG, "scan user " + message);
            }
        });
    }

    /**
     * 扫码得到的项目：是否已加入 → presenter.i.c.a.a_2（项目不存在时不发）
     */
    public void b(final String projectId) {
        Map<String, String> params = new HashMap<>();
        params.put("PROJECTID", projectId);
        params.put("USERID", userId());
        post(NetConstancts.SHOW_PROJECT, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                if ("1".equals(response.optString("SUCCESS"))) {
                    // Uses the id from the returned PROJECT object, falling back to the scanned
                    // id; getJSONObject throws JSONException if PROJECT is absent even when
                    // SUCCESS is "1".
                    String id = response.getJSONObject("PROJECT").optString("PROJECTID", projectId);
                    // The event's success slot carries whether the user has joined, so a false
                    // event here still means the project was found.
                    eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.a_2("1".equals(response.optString("JOINED")),
                            null, id));
                } else {
                    Log.e(TAG, "scan project " + response.optString("MESSAGE"));
                }
            }

            @Override
            public void failed() {
                Log.e(TAG, "scan project " + NET_ERROR);
            }
        });
    }

    /**
     * 扫码得到的团队（T 后面的团队 id）：团队、我的手机号、是否已是成员 → presenter.i.c.a.b
     */
    public void e(String teamId) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId());
        post(NetConstancts.SHOW_TEAM_BY_CODE, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Any SUCCESS other than "1" posts a failure with the server message, or the
                // default text when MESSAGE is absent.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.b(false,
                            response.optString("MESSAGE", "团队不存在"), null, null, false));
                    return;
                }
                JSONObject json = response.getJSONObject("TEAM");
                VTeam team = new VTeam();
                team.setId(json.optString("TEAMID"));
                team.setTeamName(json.optString("TEAMNAME"));
                team.setTeamLogo(json.optString("ICON"));
                team.setIntro(json.optString("INTRO"));
                team.setMemberNum(json.optString("MEMBERNUM"));
                team.setOwnerId(json.optString("OWNERID"));
                // Example: STATE "1" becomes permission "2", "2" becomes "1", and any unknown or
                // missing state becomes "".
                team.setPermission(permission(json.optString("STATE")));
                team.setQrCode(json.optString("QRCODE"));
                // Only ISMEMBER "1" counts as membership; a missing PHONE becomes "" through
                // optString.
                eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.b(true, null, team,
                        response.optString("PHONE"), "1".equals(response.optString("ISMEMBER"))));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.b(false, NET_ERROR, null, null, false));
            }
        });
    }

    /**
     * 第一代的角色（1 创建者，2 管理员，0 成员）换成第二代的权限（2，1，0）；不是成员时为 ""
     */
    private static String permission(String state) {
        // Only exact strings match, so " 1" or "01" fall to the default and give ""; callers pass
        // optString results, which are never null, so the string switch cannot throw here.
        switch (state) {
            case "1":
                return "2";
            case "2":
                return "1";
            case "0":
                return "0";
            default:
                return "";
        }
    }

    /**
     * 自己名片的二维码（分享链接）→ presenter.b.a.a.c
     */
    public void k() {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId());
        post(NetConstancts.USER_QR_CODE, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                String url = response.optString("QRCODE");
                // Success needs both SUCCESS "1" and a non-empty QRCODE, so a reply without a link
                // is reported as a failure carrying the server's MESSAGE.
                boolean ok = "1".equals(response.optString("SUCCESS")) && !url.isEmpty();
                eventBus.post(new com.galvivel.galvivel.presenter.b.a.a.c(ok, response.optString("MESSAGE"),
                        ok ? url : null));
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.b.a.a.c(false, NET_ERROR, null));
            }
        });
    }

    /**
     * 获取聊天凭证（第一代的 getRongYunToken.do），存为 "rongToken" → presenter.i.c.a.d
     */
    public void g() {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId());
        // The name comes from d(), so it is "" while the own profile is not yet cached.
        params.put("USERNAME", d().getUsername());
        post(NetConstancts.RONG_TOKEN, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                String token = response.optString("ROTOKEN");
                if ("1".equals(response.optString("SUCCESS")) && !token.isEmpty()) {
                    // Saving before posting means a later e() reuses this token instead of
                    // fetching again.
                    h.a(context, "rongToken", token);
                    eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.d(true, null, token));
                } else {
                    eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.d(false, "获取聊天凭证失败", null));
                }
            }

            @Override
            public void failed() {
                eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.d(false, NET_ERROR, null));
            }
        });
    }

    /**
     * 聊天服务连上以后 → presenter.i.c.a.c（主页随后监听消息和连接状态）
     */
    public void h() {
        // Only posts an event and makes no request, so the caller decides when the connection
        // counts as up.
        eventBus.post(new com.galvivel.galvivel.presenter.i.c.a.c(true, null));
    }

    /**
     * 退出登录的清理：忘掉缓存的用户和聊天凭证（偏好由主页清空）
     */
    public void i() {
        // Clearing requested too lets ids that failed earlier be loaded again, and no user of the
        // previous account is served from the cache.
        users.clear();
        requested.clear();
        // Writing "" makes the next e() fetch a fresh token through g().
        h.a(context, "rongToken", "");
    }

    /**
     * 保存推送来的系统通知，供系统通知界面（presenter.f.b.c）列出
     */
    public void a(com.galvivel.galvivel.bean.b notice) {
        // Passes the current user id along with the notice to the static save.
        com.galvivel.galvivel.presenter.f.b.c.save(context, userId(), notice);
    }

    /*************************** 用户 ***************************/

    interface UserAnswer {
        /**
         * For each loadUser call the reply picks one of these: loaded with a user already passed
         * through remember, or failed with the server message or the network text.
         */
        void loaded(VUser user);

        void failed(String message);
    }

    /**
     * 按 id 加载用户（showUserById.do），放进缓存
     */
    private void loadUser(String userId, final UserAnswer answer) {
        // The id is sent as given, with no check for null or empty.
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        post(NetConstancts.SHOW_USER_BY_ID, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                if (!"1".equals(response.optString("SUCCESS"))) {
                    answer.failed(response.optString("MESSAGE", "用户不存在"));
                    return;
                }
                // remember runs before the callback, so any d() or a(String) call made from loaded
                // already finds the user in the cache, provided it has a non-empty id.
                answer.loaded(remember(user(response)));
            }

            @Override
            public void failed() {
                answer.failed(NET_ERROR);
            }
        });
    }

    /**
     * showUserById.do 的回答 → VUser（字符串都不为 null）
     */
    public static VUser user(JSONObject json) {
        // optString yields "" for missing keys, so every field is a non-null string; keys are read
        // from the top level of the reply.
        VUser user = new VUser();
        user.setUserId(json.optString("USERID"));
        user.setUsername(json.optString("USERNAME"));
        user.setIcon(json.optString("ICON"));
        user.setIntroduction(json.optString("INTRO"));
        user.setPhone(json.optString("PHONE"));
        user.setEmail(json.optString("EMAIL"));
        user.setAddress(json.optString("ADDRESS"));
        user.setBirthday(json.optString("BIRTHDAY"));
        user.setWechat(json.optString("WECHAT"));
        user.setQq(json.optString("QQ"));
        return user;
    }

    /**
     * 放进用户缓存（聊天界面加载的用户也放进来）
     */
    public static VUser remember(VUser user) {
        // Users without an id are returned but not stored, since the id is the map key; a later
        // user with the same id replaces the earlier object.
        if (user != null && user.getUserId() != null && !user.getUserId().isEmpty()) {
            users.put(user.getUserId(), user);
        }
        return user;
    }
}
