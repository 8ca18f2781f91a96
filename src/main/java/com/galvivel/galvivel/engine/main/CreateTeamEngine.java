/*
 * Drives team creation and the upload of a team icon, posting the result of each step as a
 * CreateTeamEvent inner event on the shared EventBus. queryPhone reads the stored phone profile
 * from the local database without any network call. The icon upload is a chain: queryQiNiuToken
 * gets an upload token, upLoadPicToQiNiu sends the file to Qiniu storage under a generated key,
 * and on status 200 upIconName reports that key to the server. Each link that fails posts a false
 * event for its own stage, so subscribers can tell which stage stopped the chain.
 */
package com.galvivel.galvivel.engine.main;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.main.events.CreateTeamEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTeamEngine extends BaseEngine {
    private CreateTeamEvent createTeamEvent = new CreateTeamEvent();

    public CreateTeamEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    public void queryPhone(int id) {
        // Posts at once on the caller's thread, with success true and an empty message.
        getEventBus().post(createTeamEvent.new CreateTeamQueryPhoneEvent(true, "", getDbManager().queryProfile(id, "phone").getProStr()));
    }

    public void createTeam(String teamName, String intro, String phone, String code, String owner) {
        // The first createTeam argument is always null here.
        getNetImpl().createTeam(null, teamName, intro, phone, code, owner, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only "0" means failure. Any other SUCCESS value counts as created and is
                    // passed on as the third event field, so "57" posts (true, ..., "57"). A reply
                    // without SUCCESS posts the failure event from the JSONException branch.
                    if (result.getString("SUCCESS").equals("0")) {
                        getEventBus().post(createTeamEvent.new CreateTeamAddTeam(false, "创建团队失败", ""));
                    } else {
                        getEventBus().post(createTeamEvent.new CreateTeamAddTeam(true, "创建团队成功", result.getString("SUCCESS")));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(createTeamEvent.new CreateTeamAddTeam(false, "创建团队失败", ""));
                }
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(createTeamEvent.new CreateTeamAddTeam(false, "创建团队失败", ""));
            }
        });
    }

    public void queryQiNiuToken(String userId, String teamId, Uri imagePath) {
        getNetImpl().updateTIcon_1(userId, teamId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String token_1 = result.getString("UPTOKEN");
                    // The key is the current time in milliseconds, a literal T, then the team id.
                    // For example, time 1234 and team 42 give "1234T42", so uploads for one team
                    // get distinct keys unless two fall in the same millisecond.
                    String imageName = System.currentTimeMillis()+"T"+teamId;
                    upLoadPicToQiNiu(token_1,imagePath,imageName,teamId);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(createTeamEvent.new CreateTeamQueryQiNiuTokenEvent(false));
                }
            }

            // A token request that fails posts a false token event. A reply without "UPTOKEN"
            // also posts a false token event and starts no upload.
            @Override
            public void onError(VolleyError error) {
                getEventBus().post(createTeamEvent.new CreateTeamQueryQiNiuTokenEvent(false));
            }
        });
    }

    /**
     * Only path.getPath() is used, so path must be a file-style Uri that points to a local file.
     */
    public void upLoadPicToQiNiu(String token,Uri path,final String imageName,final String id){
        Map<String, String> params = new HashMap<String, String>();
        String val="";
        // Adds one custom "x:" variable, named after the key and holding an empty value, to the
        // upload options.
        params.put("x:" + imageName, val);
        QiNiuConfig.newKeyGen(imageName,new File(path.getPath()));
        QiNiuConfig.getUploadManager().put(path.getPath(), imageName, token,new UpCompletionHandler() {

            public void complete(String k, ResponseInfo rinfo,
                                 JSONObject response) {
                // Only status 200 continues to upIconName with the same key. Any other status ends
                // the chain with a false upload event.
                if (rinfo.statusCode == 200) {
                    upIconName(id,imageName);
                } else {
                    getEventBus().post(createTeamEvent.new CreateTeamUploadPicEvent(false));
                }
            }
        }, new UploadOptions(params, "image/*", true, new UpProgressHandler() {
            public void progress(String key, double percent) {
                // percent is a fraction from 0 to 1 scaled to a percentage, so 0.25 posts 25.0.
                // One progress event is posted for each callback.
                getEventBus().post(createTeamEvent.new CreateTeamProgressEvent(true, percent*100));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Always returns false, so this signal never cancels the upload.
                return false;
            }
        }));
    }

    public void upIconName(String id,final String iconName) {
        getNetImpl().updateTIcon_2(id, iconName, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Any reply counts as success whatever its contents. Only a Volley error posts
                // false.
                getEventBus().post(createTeamEvent.new CreateTeamUploadNameEvent(true));
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(createTeamEvent.new CreateTeamUploadNameEvent(false));
            }
        });
    }
}
