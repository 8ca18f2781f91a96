/*
 * Backs the personal-profile page. It adds, updates, deletes and fetches profile entries, loads
 * the user's teams from the server or the local database, and uploads a new avatar. Each outcome
 * is posted as an inner event of the shared PersonalEvent on the injected EventBus;
 * queryTeamDBList posts synchronously, while the others post from network or upload callbacks. The
 * avatar upload is a three-step chain: queryQiNiuToken gets a token, upLoadPicToQiNiu sends the
 * file to Qiniu storage, and only on HTTP 200 does upIconName tell the server the stored name. The
 * attribute and key arrays given to the constructor decide how parseJson flattens the profile
 * reply.
 */
package com.galvivel.galvivel.engine.side;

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
import com.galvivel.galvivel.engine.NetEngine;
import com.galvivel.galvivel.engine.config.QiNiuConfig;
import com.galvivel.galvivel.engine.side.events.PersonalEvent;
import com.galvivel.galvivel.model.mail.VTeam;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName: PersonalEngine
 * @Description: 个人资料页引擎
 */
public class PersonalEngine extends BaseEngine {

    /**
     * Outer instance used to create every inner event this engine posts.
     */
    private PersonalEvent personalEvent;

    /**
     * Profile field names as they appear in the reply's INFO object. parseJson reads indices 0 to
     * 6, so this array needs at least seven entries.
     */
    private String[] attrPersonArray;
    /**
     * Keys paired with attrPersonArray by index: entry i becomes the key of every row built from
     * attrPersonArray[i], so it also needs at least seven entries.
     */
    private String[] personKeyArray;

    /**
     * attr and key are stored as references, not copied, so later changes to the caller's arrays
     * are seen by parseJson.
     */
    public PersonalEngine(Context context, EventBus eventBus ,String[] attr, String[] key) {
        super(context, eventBus);
        this.personalEvent = new PersonalEvent();
        this.attrPersonArray = attr;
        this.personKeyArray = key;
    }

    public void updatePersonData(String metaId, String value) {

        // The reply body is not inspected: any response that reaches onSuccess posts success,
        // unlike the SUCCESS checks in the other engines.
        getNetImpl().upadateProfile(metaId, value, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                getEventBus().post(
                        personalEvent.new PersonalUpdatePersonalEvent(true)
                );
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        personalEvent.new PersonalUpdatePersonalEvent(false)
                );
            }
        });
    }

    /**
     * 删除个人类型信息
     * @param personAttrID
     */
    public void deletePersonData(String personAttrID) {

        // As with updatePersonData, success means only that the request completed; the reply body
        // is ignored.
        getNetImpl().delProfile(personAttrID, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                getEventBus().post(
                        personalEvent.new PersonalDeletePersonalEvent(true)
                );
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        personalEvent.new PersonalDeletePersonalEvent(false)
                );
            }

        });
    }

    /**
     * 添加个人类型信息
     * @param keys
     * @param values
     */
    public void addPersonData(String[] keys, String[] values) {

        // keys and values are handed on as given, and any completed request posts success without
        // reading the reply.
        getNetImpl().addProfile(keys, values, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                getEventBus().post(
                        personalEvent.new PersonalAddPersonalEvent(true)
                );
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        personalEvent.new PersonalAddPersonalEvent(false)
                );
            }
        });
    }

    /**
     * 查询个人信息
     * @param userId
     */
    public void queryPersonData(String userId) {

        getNetImpl().queryUData(userId, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                // parseJson never returns null, so a success event always carries a list. It may
                // be empty, or partial if parsing stopped early, while a failure event carries
                // null instead.
                getEventBus().post(
                        personalEvent.new PersonalPersonEvent(true, parseJson(result))
                );
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        personalEvent.new PersonalPersonEvent(false, null)
                );
            }
        });
    }


    /**
     * 查询本地数据库的团队资料
     * @param userId
     */
    public void queryTeamDBList(String userId) {
        // Runs on the caller's thread and posts before returning; userId must parse as an int.
        // Teams are looked up one ID at a time, so N stored teams cost N+1 database queries.
        List<Integer> teamIdList = getDbManager().queryTeamIDs(Integer.parseInt(userId));

        List<VTeam> teams = new ArrayList<VTeam>();
        for (int i = 0; i < teamIdList.size(); i++) {
            teams.add(getDbManager().queryTeam(teamIdList.get(i)));
        }

        getEventBus().post(
                personalEvent.new PersonalTeamDBEvent(true, teams)
        );
    }

    /**
     * 查询团队资料
     * @param userId
     */
    public void queryTeamList(String userId) {

        getNetImpl().queryTeamList(userId, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                // parseTeamData also rewrites the local team table, so after a successful fetch
                // queryTeamDBList returns these same teams.
                getEventBus().post(
                        personalEvent.new PersonalTeamListEvent(true, parseTeamData(result))
                );
            }

            @Override
            public void onError(VolleyError error) {

                getEventBus().post(
                        personalEvent.new PersonalTeamListEvent(false, null)
                );
            }

        });
    }

    /**
     * 解析团队信息并更新数据库
     */
    public List<VTeam> parseTeamData(JSONObject jsonObject) {
        List<VTeam> teamTempList = new ArrayList<VTeam>();

        // Parsing is delegated to NetEngine.parseTeam, and its elements are added to a new list
        // that this method owns.
        teamTempList.addAll(NetEngine.parseTeam(jsonObject));

        // The table is cleared before inserting, so it ends up mirroring this reply alone. Teams
        // the server no longer lists are dropped, and a reply that parses to no teams leaves the
        // table empty.
        getDbManager().deleteAllTeam();

        //插入相应的数据
        for(int i = 0; i < teamTempList.size(); i++) {
            getDbManager().insertTeam(teamTempList.get(i));
        }

        return teamTempList;
    }

    /**
     * 解析
     * @param jsonObject
     * @return
     */
    public List<List<String>> parseJson(JSONObject jsonObject) {
        List<List<String>> personAttrList = new ArrayList<List<String>>();

        try {
            // Each row is a four-string list: METAID, key, field name, value. If INFO is missing,
            // this throws and an empty list is returned.
            JSONObject userInfoObject = jsonObject.getJSONObject("INFO");

            if(userInfoObject.toString().equals("")) {

                return personAttrList;
            }

            // Fields are read in the fixed order 0 to 6, so rows come out grouped by field.
            // Example: two objects under attrPersonArray[0] give two rows of the form [METAID,
            // personKeyArray[0], attrPersonArray[0], value] before any row for index 1. The first
            // missing field array throws and ends parsing, keeping only the rows built so far.
            JSONArray emailArray = userInfoObject.getJSONArray(attrPersonArray[0]);
            // Each element must hold METAID and a value keyed by the field's own name, or parsing
            // stops here.
            for(int i = 0; i < emailArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();

                //id
                tempList.add(emailArray.getJSONObject(i).getString("METAID"));
                //key
                tempList.add(personKeyArray[0]);
                //type
                tempList.add(attrPersonArray[0]);
                //value
                tempList.add(emailArray.getJSONObject(i).getString(attrPersonArray[0]));

                personAttrList.add(tempList);
            }

            JSONArray emailExArray = userInfoObject.getJSONArray(attrPersonArray[1]);
            for(int i = 0; i < emailExArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(emailExArray.getJSONObject(i).getString("METAID"));
                tempList.add(personKeyArray[1]);
                tempList.add(attrPersonArray[1]);
                tempList.add(emailExArray.getJSONObject(i).getString(attrPersonArray[1]));

                personAttrList.add(tempList);
            }

            JSONArray phoneArray = userInfoObject.getJSONArray(attrPersonArray[2]);
            for(int i = 0; i < phoneArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(phoneArray.getJSONObject(i).getString("METAID"));
                tempList.add(personKeyArray[2]);
                tempList.add(attrPersonArray[2]);
                tempList.add(phoneArray.getJSONObject(i).getString(attrPersonArray[2]));

                personAttrList.add(tempList);
            }

            JSONArray phoneExArray = userInfoObject.getJSONArray(attrPersonArray[3]);
            for(int i = 0; i < phoneExArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(phoneExArray.getJSONObject(i).getString("METAID"));
                tempList.add(personKeyArray[3]);
                tempList.add(attrPersonArray[3]);
                tempList.add(phoneExArray.getJSONObject(i).getString(attrPersonArray[3]));

                personAttrList.add(tempList);
            }

            JSONArray addressArray = userInfoObject.getJSONArray(attrPersonArray[4]);
            for(int i = 0; i < addressArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(addressArray.getJSONObject(i).getString("METAID"));
                tempList.add(personKeyArray[4]);
                tempList.add(attrPersonArray[4]);
                tempList.add(addressArray.getJSONObject(i).getString(attrPersonArray[4]));

                personAttrList.add(tempList);
            }

            JSONArray qqArray = userInfoObject.getJSONArray(attrPersonArray[5]);
            for(int i = 0; i < qqArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(qqArray.getJSONObject(i).getString("METAID"));
                tempList.add(personKeyArray[5]);
                tempList.add(attrPersonArray[5]);
                tempList.add(qqArray.getJSONObject(i).getString(attrPersonArray[5]));

                personAttrList.add(tempList);
            }

            JSONArray wxArray = userInfoObject.getJSONArray(attrPersonArray[6]);
            for(int i = 0; i < wxArray.length(); i++) {
                List<String> tempList = new ArrayList<String>();
                tempList.add(wxArray.getJSONObject(i).getString("METAID"));
                tempList.add(personKeyArray[6]);
                tempList.add(attrPersonArray[6]);
                tempList.add(wxArray.getJSONObject(i).getString(attrPersonArray[6]));

                personAttrList.add(tempList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return personAttrList;
    }

    /**
     * 从服务器上获取七牛的上传token，并上传图片
     */
    public void queryQiNiuToken(final String userId, final Uri imageUri) {

        // updateUIcon_1 is the first server call of the avatar flow, and its reply supplies the
        // Qiniu upload token.
        getNetImpl().updateUIcon_1(userId, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                // The stored name is the current time in milliseconds, then "U", then userId: a
                // time of 1234 and user 42 give "1234U42".
                try {
                    // If UPTOKEN is missing, JSONException is caught below and a failed token
                    // event is posted, so the upload never starts.
                    final String token = result.getString("UPTOKEN");
                    /**
                     * icon名 = 当前时间的毫秒数 + "U" + userId
                     */
                    final String iconname = System.currentTimeMillis()
                            + "U" + userId;

                    //根据token上传图片
                    upLoadPicToQiNiu(token, imageUri, iconname, userId);

                } catch (JSONException e) {
                    e.printStackTrace();
                    getEventBus().post(
                            personalEvent.new PersonalQueryQiNiuTokenEvent(false)
                    );
                }
            }

            @Override
            public void onError(VolleyError error) {

                // A failed token request posts the same event as a reply without a token, and no
                // upload is attempted.
                getEventBus().post(
                        personalEvent.new PersonalQueryQiNiuTokenEvent(false)
                );
            }
        });
    }

    /**
     * 根据token上传图片
     */
    public void upLoadPicToQiNiu(String token, final Uri imageUri, final String imageName, final String userId) {
        // Upload parameters for Qiniu: one custom entry keyed "x:" plus the image name, with an
        // empty value.
        Map<String, String> params = new HashMap<String, String>();

        params.put("x:" + imageName, "");
        // imageUri.getPath() is used as a local file path, so the Uri must point at a file; the
        // same path is uploaded below.
        QiNiuConfig.newKeyGen(imageName, new File(imageUri.getPath()));

        // imageName becomes the object key in storage, and the completion and progress handlers
        // below receive Qiniu's reports.
        QiNiuConfig.getUploadManager().put(imageUri.getPath(), imageName,
                token, new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {

                        // Only status 200 moves on to upIconName; any other status code posts an
                        // upload failure and the chain stops here.
                        switch (info.statusCode) {
                            case 200:
                                //后续还需要将名字存给服务器
                                upIconName(userId, imageName);

                                break;
                            default:
                                getEventBus().post(
                                        personalEvent.new PersonalUploadPicEvent(false)
                                );
                        }

                    }
                }, new UploadOptions(params, "image/*", true,
                new UpProgressHandler() {

                    // The reported fraction is scaled for the event, so 0.25 becomes 25.0, and
                    // each report posts its own progress event, always flagged true.
                    @Override
                    public void progress(String key, double percent) {

                        getEventBus().post(
                                personalEvent.new PersonalProgressEvent(true, 100 * percent)
                        );
                    }
                }, new UpCancellationSignal() {

            @Override
            public boolean isCancelled() {

                // Always false, so this signal never cancels the upload once it has started.
                return false;
            }
        }));
    }

    /**
     * 把刚刚存储的图片的名字发给服务器，更新用户的图标
     */
    public void upIconName(final String userId, final String iconName) {

        // Second server call of the avatar flow. Both outcomes carry iconName so subscribers know
        // which name was sent, and the reply body is not checked.
        getNetImpl().updateUIcon_2(userId, iconName, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {

                getEventBus().post(
                        personalEvent.new PersonalUploadNameEvent(true, iconName)
                );
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(
                        personalEvent.new PersonalUploadNameEvent(false, iconName)
                );
            }
        });
    }

}
