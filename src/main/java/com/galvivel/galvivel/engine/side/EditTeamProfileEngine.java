/*
 * Changes a team's avatar and profile. The avatar update runs in three chained steps:
 * queryQiNiuToken gets a Qiniu upload token from the server, upLoadPicToQiNiu uploads the image
 * under a generated key and posts progress along the way, and on HTTP 200 upIconName sends the key
 * to the server. Each step posts its own failure event, and only the last step posts final
 * success. updateTeam stands apart and posts a flag with a toast text.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.events.EditTeamProfileEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTeamProfileEngine extends BaseEngine {
    /**
     * Holder instance through which all EditTeamProfileEvent inner events are created.
     */
    private EditTeamProfileEvent editEvent;
    public EditTeamProfileEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        editEvent = new EditTeamProfileEvent();

    }

    /**
     * 获取七牛token
     * @param userId
     * @param teamId
     * @param imageUri
     */
    public void queryQiNiuToken(final String userId, final String teamId, final Uri imageUri) {
        // A missing UPTOKEN raises JSONException, which is caught, and then a failure event is posted.
        getNetImpl().updateTIcon_1(userId, teamId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String token = response.getString("UPTOKEN");
                    // The key is the current millisecond time, a literal "T" and the team id; for
                    // example, time 123 and team 7 give "123T7".
                    String iconname = System.currentTimeMillis() + "T" + teamId;
                    // The upload starts inside this callback, so it runs only after the token has
                    // arrived.
                    upLoadPicToQiNiu(token, imageUri, iconname, teamId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(editEvent.new EditTeamQueryQiNiuTokenEvent(false));
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(editEvent.new EditTeamQueryQiNiuTokenEvent(false));
            }
        });
    }

    /**
     * 上传头像至七牛
     * @param token
     * @param imageUri
     * @param imageName
     * @param teamId
     */
    public void upLoadPicToQiNiu(String token, final Uri imageUri, final String imageName, final String teamId) {
        // Params map passed to UploadOptions below, holding one entry keyed "x:" plus the image
        // name with an empty value.
        Map<String, String> headMap = new HashMap<>();
        headMap.put("x:" + imageName, "");
        QiNiuConfig.newKeyGen(imageName, new File(imageUri.getPath()));
        UploadManager uploadManager = QiNiuConfig.getUploadManager();
        // imageUri.getPath() is used as a local file path, so the Uri must point to a file; the
        // stored key is imageName.
        uploadManager.put(imageUri.getPath(), imageName, token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                // Only status 200 goes on to the name update; any other status posts the picture
                // failure and ends the chain.
                if (responseInfo.statusCode == 200) {
                    upIconName(teamId, imageName);
                } else {
                    getEventBus().post(editEvent.new EditTeamUploadPicEvent(false));
                }
            }
        }, new UploadOptions(headMap, "image/*", true, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                // The fraction v is scaled to a percentage, so 0.25 is posted as 25.0.
                getEventBus().post(editEvent.new EditTeamProgressEvent(true, v * 100));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Returning false means the upload is never cancelled from here.
                return false;
            }
        }));
    }

    /**
     * 修改团队头像
     *
     * @param teamId
     * @param iconName
     */
    public void upIconName(String teamId, String iconName) {
        // Last step of the avatar chain; it records the uploaded key as the team's icon name on
        // the server.
        getNetImpl().updateTIcon_2(teamId, iconName, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Any server reply counts as success here; the response body is not read.
                getEventBus().post(editEvent.new EditTeamUploadNameEvent(true));
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(editEvent.new EditTeamUploadNameEvent(false));

            }
        });
    }

    /***
     * 修改团队资料
     * @param teamId
     * @param name
     * @param intro
     */
    public void updateTeam(String teamId, String name, String intro) {
        // The arguments go to the net layer as intro then name, the reverse of this method's
        // parameter order.
        getNetImpl().updateTeam(teamId, intro, name, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Only the exact string "1" posts the success toast; other values, a missing
                    // key or a network error post "修改团队失败".
                    if (response.getString("SUCCESS").equals("1")) {
                        getEventBus().post(editEvent.new EditTeamUpdateTeamEvent(true, "修改团队成功"));
                    } else {
                        getEventBus().post(editEvent.new EditTeamUpdateTeamEvent(false, "修改团队失败"));
                    }
                } catch (NumberFormatException e){
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(editEvent.new EditTeamUpdateTeamEvent(false, "修改团队失败"));
                }

            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(editEvent.new EditTeamUpdateTeamEvent(false, "修改团队失败"));
            }
        });
    }
}
