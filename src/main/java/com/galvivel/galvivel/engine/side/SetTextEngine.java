/*
 * Sends a user's name change or password change to the server and posts the outcome as a
 * SetTextEvent inner event on the injected EventBus. Both methods return at once: they pass a
 * VolleyResultCallback to the base class's network helper, which maps the SUCCESS string in the
 * reply to a flag and a message.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.side.events.SetTextEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName: SetTextEngine
 * @Description: 其他页引擎
 */
public class SetTextEngine extends BaseEngine {

    /**
     * Outer instance used to create every inner event this engine posts.
     */
    private SetTextEvent setTextEvent;

    public SetTextEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        this.setTextEvent = new SetTextEvent();
    }

    /**
     * 更新用户名
     * @param userId
     * @param userName
     */
    public void updateUserName(String userId, String userName) {

        getNetImpl().updateUserName(userId, userName, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // Only "1" is success, and any other value posts the generic failure message.
                    // A reply without SUCCESS throws and is only printed, so no event reaches
                    // subscribers.
                    if (result.getString("SUCCESS").equals("1")) {

                        getEventBus().post(
                                setTextEvent.new SetTextUpdateUserName(true, "更改名称成功")
                        );
                    } else {

                        getEventBus().post(
                                setTextEvent.new SetTextUpdateUserName(false, "未知错误")
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        setTextEvent.new SetTextUpdateUserName(false, "未知错误")
                );
            }
        });
    }

    /**
     * 更新用户登录密码
     * @param userId
     * @param oldPwd
     * @param newPwd
     */
    public void updateUserPwd(String userId, String oldPwd, String newPwd) {
        getNetImpl().updatePassword(userId, oldPwd, newPwd, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                try {
                    // Three codes are mapped: "1" success, "-1" wrong old password, "0" unknown
                    // error. The code is also passed as an int so subscribers can branch on it,
                    // while any other value, e.g. "2", matches no branch and posts nothing.
                    String successCode = result.getString("SUCCESS");

                    if (successCode.equals("1")) {

                        getEventBus().post(
                                setTextEvent.new SetTextUpdateUserPwd(true, "更改密码成功", 1)
                        );
                    } else if (successCode.equals("-1")) {

                        getEventBus().post(
                                setTextEvent.new SetTextUpdateUserPwd(false, "原密码错误", -1)
                        );
                    } else if (successCode.equals("0")) {

                        getEventBus().post(
                                setTextEvent.new SetTextUpdateUserPwd(false, "未知错误", 0)
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Network failures reuse code 0, the same as a server-reported unknown error.
                getEventBus().post(
                        setTextEvent.new SetTextUpdateUserPwd(false, "未知错误", 0)
                );
            }
        });
    }

}
