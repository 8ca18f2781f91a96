/*
 * QQ login plus an avatar upload that waits for two inputs: the local avatar file from a(Uri) and
 * the account with its current icon from account. Either input may arrive first. Each stores its
 * part under the instance lock and calls uploadWaitingAvatar, which starts only once both are
 * present and the icon is still a default. The avatar is cleared when taken, so each given file is
 * uploaded at most once, through CommonPresenter as token, then upload, then register.
 */
package com.galvivel.galvivel.presenter.module_startup.a;

import android.content.Context;
import android.net.Uri;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.presenter.b.CommonPresenter;
import com.galvivel.galvivel.presenter.module_startup.b.LoginEvents;

import org.json.JSONObject;

import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * QQ 登录：服务器找到或建起这个 openid 的帐号（thirdLogin.do）-> LoginEvents.LoginResult；
 * 帐号已有手机号时登录完成。帐号还用默认头像时，把 QQ 头像传上去（CommonPresenter 的三步）
 */
public class j extends AccountEngine {

    /** 登录的帐号，和它是否还用默认头像 */
    private String userId;
    /**
     * True only while the last reported icon is empty, null or starts with MOREN; a custom icon
     * blocks the upload.
     */
    private boolean defaultIcon;
    /** 等着上传的头像 */
    private Uri avatar;

    public j(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 第三方头像（本地文件）：帐号已知且还用默认头像时上传，否则等登录回答
     */
    public void a(Uri avatar) {
        synchronized (this) {
            // A later call replaces an avatar that has not been taken yet.
            this.avatar = avatar;
        }
        uploadWaitingAvatar();
    }

    /**
     * QQ 的 openid 和昵称登录
     */
    public void a(String openid, String nickname) {
        thirdLogin(params("SIGN", "Q", "OPENID", openid, "NICKNAME", nickname));
    }

    /**
     * 第三方登录，回答同 doLogin.do，另有 TYPE（"1" 帐号已有手机号）和 PHONE
     */
    void thirdLogin(Map<String, String> params) {
        post(NetConstancts.THIRD_LOGIN, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Both the fallback "0" and an empty value count as failure; any other SUCCESS is
                // the user id, e.g. "1024".
                String userId = response.optString("SUCCESS", "0");
                if (userId.equals("0") || userId.isEmpty()) {
                    // Routed to failed(), so a server refusal and a network error post the same
                    // LoginResult.
                    failed();
                    return;
                }
                String type = response.optString("TYPE");
                // Only TYPE "1" saves the login. Otherwise nothing is stored and the screen still
                // has to bind a phone.
                if (type.equals("1")) {
                    // Uses the overload that posts nothing, so the account is saved before
                    // LoginResult is posted.
                    signedIn(userId, response.optString("PHONE"));
                }
                eventBus.post(new LoginEvents.LoginResult(true, "登录成功", userId, type));
                // Runs after the event, so the upload can only start once the screen has the login
                // result.
                account(userId, response.optString("ICON"));
            }

            @Override
            public void failed() {
                eventBus.post(new LoginEvents.LoginResult(false, "登录失败", null, null));
            }
        });
    }

    /**
     * 帐号已知（icon 为它现在的头像名）：有等着的头像就上传
     */
    void account(String userId, String icon) {
        synchronized (this) {
            this.userId = userId;
            // E.g. "" or "MOREN_3.png" count as default; "abc.jpg" does not.
            defaultIcon = icon == null || icon.isEmpty() || icon.startsWith("MOREN");
        }
        uploadWaitingAvatar();
    }

    /**
     * 取凭证 -> TokenEvent，上传并登记为用户图标 -> AvatarEvent
     */
    private void uploadWaitingAvatar() {
        final Uri file;
        final String id;
        synchronized (this) {
            // The check and the taking of the fields happen in one lock, so two callers cannot
            // both start an upload of the same avatar.
            if (avatar == null || userId == null || !defaultIcon) {
                return;
            }
            file = avatar;
            id = userId;
            // Cleared so a later trigger does not upload the same file again.
            avatar = null;
        }
        // One CommonPresenter serves all three nested steps of this upload.
        final CommonPresenter icons = new CommonPresenter(context, eventBus);
        icons.token(id, new CommonPresenter.Step() {
            @Override
            public void done(boolean ok, String token) {
                // TokenEvent is posted for both outcomes; after a failure no AvatarEvent follows.
                eventBus.post(new LoginEvents.TokenEvent(ok, ok ? "" : "获取上传凭证失败"));
                if (!ok) {
                    return;
                }
                // The key is the millisecond time, then "U", then the user id, e.g. 123456 and
                // "42" give "123456U42"; the same key is then registered.
                final String key = System.currentTimeMillis() + "U" + id;
                icons.upload(token, file, key, new CommonPresenter.Upload() {
                    @Override
                    public void progress(double percent) {
                    }

                    @Override
                    public void done(boolean ok) {
                        if (!ok) {
                            eventBus.post(new LoginEvents.AvatarEvent(false, "上传头像失败"));
                            return;
                        }
                        icons.register(id, key, "U", new CommonPresenter.Step() {
                            @Override
                            public void done(boolean ok, String key) {
                                eventBus.post(new LoginEvents.AvatarEvent(ok, ok ? "上传头像成功" : "上传头像失败"));
                            }
                        });
                    }
                });
            }
        });
    }
}
