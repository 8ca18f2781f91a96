/*
 * Sends POST requests with JSON bodies to the server endpoints named in NetConstancts and reports
 * each outcome through a VolleyResultCallback. Most methods put their arguments into a String map
 * under fixed upper-case keys and pass it to VolleyPostRequest, which turns the map into a
 * JSONObject. addMembers and updatedMemberMeta instead build the JSON text by hand and go through
 * PostRequest, which parses that text first. Both senders add the request to the queue from
 * BaseVolleyConfig.getRequestQueue(), so every call returns at once and the result arrives later
 * through onSuccess or onError. The instance keeps no state besides the log tag.
 */
package com.galvivel.galvivel.api.net;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvivel.galvivel.engine.config.BaseVolleyConfig;
import com.galvivel.galvivel.user_interface.VBaseApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetInteface with one method per server operation; no method returns data directly,
 * only through its callback.
 */
public class NetImpl implements NetInteface {

    /**
     * Tag used only for the verbose error log; the debug logs use their own literal tags.
     */
    private static final String TAG = "NetImpl";

    @Override
    public void VolleyPostRequest(String url, Object params,
                                  final VolleyResultCallback callback) {

        // The cast assumes params is a Map; any other type throws ClassCastException here, before
        // a request exists and without calling the callback. Map entries become the top-level
        // fields of the body, so login sends {"VID":"a","PASSWORD":"b"}.
        JSONObject jsonObject = new JSONObject((Map) params);
        // Volley's JsonObjectRequest expects a JSON object in the reply; a reply that does not
        // parse as one is delivered to the error listener, not to onResponse.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reporting comes before logging. The null check is needed because a VolleyError,
                // such as one from a timeout, may carry no message, and Log.v throws on a null
                // message.
                callback.onError(error);
                if (null != error.getMessage())
                    Log.v(TAG, error.getMessage());
            }
        });
        // Adding to the shared queue returns at once; the listeners above run later, when Volley
        // delivers the result.
        BaseVolleyConfig.getRequestQueue().add(request);
    }

    /**
     * Unlike VolleyPostRequest, this takes any object whose toString() is JSON object text; the
     * hand-built strings from addMembers and updatedMemberMeta come through here.
     */
    @Override
    public void PostRequest(String url, Object params, final VolleyResultCallback callback) {
        JSONObject jsonObject = null;
        try {
            // A null params throws NullPointerException here, which the JSONException handler does
            // not catch; text that is not a JSON object, including an empty string, ends in the
            // catch branch.
            jsonObject = new JSONObject(params.toString());
            Log.d("jsonObject", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // The parse failure is wrapped in a VolleyError so callers handle it like a network
            // error; the return keeps a null body from being queued.
            callback.onError(new VolleyError(e));
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
                if (null != error.getMessage())
                    Log.v(TAG, error.getMessage());
            }
        });
        // Queued the same way as in VolleyPostRequest, with identical listeners.
        BaseVolleyConfig.getRequestQueue().add(request);
    }

    @Override
    public void login(String userName, String psd, final VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The user name argument goes out under the key VID, not USERNAME.
        params.put("VID", userName);
        params.put("PASSWORD", psd);
        // Like every map-based method below, this only fills a HashMap and delegates; field order
        // in the resulting JSON follows the HashMap and carries no meaning.
        VolleyPostRequest(NetConstancts.NET_LOGIN, params, callback);
    }

    @Override
    public void registe(String phone, String password,
                        String userName, final VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERNAME", userName);
        params.put("PASSWORD", password);
        params.put("PHONE", phone);
        VolleyPostRequest(NetConstancts.NET_REGISTER_MSG, params, callback);
    }

    @Override
    public void getCode(String sign, String phone, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        // String.valueOf returns a String unchanged, except that a null sign becomes the text
        // "null", which is then sent.
        params.put("SIGN", String.valueOf(sign));
        VolleyPostRequest(NetConstancts.NET_REGISTER_GET_COEE, params, callback);
    }

    @Override
    public void sendCode(String phone, String code, String sign, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("CODE", code);
        params.put("SIGN", sign);
        VolleyPostRequest(NetConstancts.NET_REGISTER_POST_COEE, params, callback);
    }

    @Override
    public void findPassword(String userId, String password, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PASS", password);
        VolleyPostRequest(NetConstancts.NET_FIND_PASSWORD, params, callback);
    }

    @Override
    public void updatePassword(String userId, String oldP,
                               String newP, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("OLDP", oldP);
        params.put("NEWP", newP);
        VolleyPostRequest(NetConstancts.UPDATE_PWD, params, callback);
    }

    @Override
    public void updateUserName(String userId, String userName,
                               VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("USERNAME", userName);
        VolleyPostRequest(NetConstancts.UPDATE_USER_PROFILE, params, callback);
    }

    @Override
    public void queryUData(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.SHOW_PERSON_DATA, params, callback);
    }

    @Override
    public void queryUNameAndIcon(String userId, VolleyResultCallback callback){
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.SHOW_NAME_ICON, params, callback);
    }

    @Override
    public void upadateProfile(String metaId, String value, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("METAID", metaId);
        params.put("VALUE", value);
        VolleyPostRequest(NetConstancts.CHANGE_PERSON_DATA, params, callback);
    }

    @Override
    public void delProfile(String metaId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("METAID", metaId);
        VolleyPostRequest(NetConstancts.DELETE_PERSON_DATA, params, callback);
    }

    @Override
    public void addProfile(String[] keys,
                           String[] values, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // keys and values are parallel arrays read by index: a values array shorter than keys
        // throws ArrayIndexOutOfBoundsException before anything is sent, extra values are ignored,
        // a repeated key keeps its last value, and empty arrays post an empty object. Example:
        // keys {"A","A"}, values {"1","2"} sends {"A":"2"}.
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        VolleyPostRequest(NetConstancts.ADD_PERSON_DATA, params, callback);
    }

    @Override
    public void queryRongToken(String userId, String userName,
                               VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("USERNAME", userName);
        VolleyPostRequest(NetConstancts.RONG_TOKEN, params, callback);
    }

    @Override
    public void globalSearch(String name, String userId,
                             VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("NAME", name);
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.SEARCH_NUMBER, params, callback);
    }

    @Override
    public void localSearch(String name, String teamId,
                            VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("NAME", name);
        params.put("TEAMID", teamId);
        VolleyPostRequest(NetConstancts.SEARCH_NUMBER1, params, callback);
    }

    @Override
    public void joinTeam(String teamId, String userId, String operation,
                         String remark, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("TEAMID", teamId);
        params.put("OPERATION", operation);
        params.put("REMARK", remark);
        VolleyPostRequest(NetConstancts.NET_MYTEAM_ADD, params, callback);
    }

    @Override
    public void queryTeamList(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.SHOW_TEAM, params, callback);
    }

    @Override
    public void queryGroupList(String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        VolleyPostRequest(NetConstancts.SHOW_GROUP_DATA, params, callback);
    }

    @Override
    public void queryTeamData(String teamId,
                              String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.SHOW_TEAM_META, params, callback);
    }

    @Override
    public void createTeam(String icon, String teamName, String intro,
                           String phone, String code, String owner, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ICON_URL", icon);
        params.put("TEAM_NAME", teamName);
        params.put("INTRO", intro);
        params.put("PHONE", phone);
        params.put("CODE", code);
        params.put("OWNER", owner);
        VolleyPostRequest(NetConstancts.NET_MYTEAM_CREATE, params, callback);
    }

    @Override
    public void updateTeam(String teamId, String intro, String teamName,
                           VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("INTRO", intro);
        params.put("TEAMNAME", teamName);
        VolleyPostRequest(NetConstancts.EDIT_TEAM, params, callback);
    }

    @Override
    public void exitTeam(String teamId, String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.EXIT_TEAM, params, callback);
    }

    @Override
    public void delTeam(String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        VolleyPostRequest(NetConstancts.DEL_TEAM, params, callback);
    }

    @Override
    public void delGroup(String groupId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("GROUPID", groupId);
        VolleyPostRequest(NetConstancts.DEL_GROUP, params, callback);
    }

    @Override
    public void updateGroup(String groupId, String groupName, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("GROUPID", groupId);
        params.put("GROUPNAME", groupName);
        VolleyPostRequest(NetConstancts.MODIFY_GROUP, params, callback);
    }

    @Override
    public void addGroup(String teamId, String groupName, String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("GROUPNAME", groupName);
        params.put("USERID", userId);
        VolleyPostRequest(NetConstancts.ADD_GROUP, params, callback);
    }

    @Override
    public void addMember(String phone, String teamId, String groupId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("TEAMID", teamId);
        params.put("GROUPID", groupId);
        // The acting user is not a parameter; its id is read from VBaseApplication.getUserId_2()
        // at call time and sent as USERID.
        params.put("USERID", VBaseApplication.getUserId_2());
        VolleyPostRequest(NetConstancts.ADD_NUMBER, params, callback);
    }

    @Override
    public void addMembers(JSONArray phones, String teamId, String groupId, VolleyResultCallback callback) {
        // teamId, groupId and the user id go in without quotes, so they form valid JSON only as
        // bare values such as numbers. With teamId "12", groupId "3", user "7" and phones ["138"],
        // the text is {"TEAMID":12,"GROUPID":3,"USERID":7,"PHONES":["138"]}. A non-numeric id
        // makes PostRequest's parse fail, and the callback gets onError with no request sent.
        StringBuffer t = new StringBuffer();
        t.append("{");
        t.append("\"TEAMID\":" + teamId);
        t.append(",");
        t.append("\"GROUPID\":" + groupId);
        t.append(",");
        t.append("\"USERID\":" + VBaseApplication.getUserId_2());
        t.append(",");
        // JSONArray.toString() gives compact array text with each element already encoded, so
        // string phones arrive quoted.
        t.append("\"PHONES\":" + phones.toString());
        t.append("}");
        Log.d("批量添加成员参数",String.valueOf(t));
        // The text is passed as a String, which PostRequest parses back into a JSONObject before
        // sending.
        PostRequest(NetConstancts.ADD_NUMBERS, String.valueOf(t), callback);
    }

    @Override
    public void updatedMemberMeta(Map<String, String> params, VolleyResultCallback callback) {
        // The body is built in two parts: contact fields are concatenated from the map as raw
        // text, while ids, name, group ids and state go through this JSONObject, whose serialised
        // fields are then spliced into the same text and parsed again by PostRequest.
        JSONObject jsonObject = new JSONObject();
        // These values are inserted without quotes, so each must already be JSON value text: a
        // quoted string, a number or null. A missing key gives "EMAIL":null, which parses as JSON
        // null.
        String email = "\"EMAIL\":" + params.get("EMAIL");
        String phone = "\"PHONE\":" + params.get("PHONE");
        String shone = "\"SHONE\":" + params.get("SHONE");
        String others = "\"WECHAT\":" + params.get("WECHAT") + ",\"WEIBO\":" + params.get("WEIBO")
                + ",\"BIR\":" + params.get("BIR") + ",\"ADDRESS\":" + params.get("ADDRESS");
        Log.d("email",email);
        Log.d("phone",phone);
        Log.d("shone",shone);
        StringBuffer t = new StringBuffer();
        try {
            jsonObject.put("USERID", params.get("USERID"));
            jsonObject.put("TEAMID", params.get("TEAMID"));
            jsonObject.put("USERNAME", params.get("USERNAME"));
            // A group id that is absent, empty or the text "null" is sent as an empty string, so
            // the field is always present; NEWGROUPID below follows the same rule. Example:
            // OLDGROUPID "null" becomes "OLDGROUPID":"".
            if(params.get("OLDGROUPID")!=null&&!"".equals(params.get("OLDGROUPID"))&&!"null".equals(params.get("OLDGROUPID"))){
                jsonObject.put("OLDGROUPID", params.get("OLDGROUPID"));
            }else{
                jsonObject.put("OLDGROUPID", "");
            }
            if(params.get("NEWGROUPID")!=null&&!"".equals(params.get("NEWGROUPID"))&&!"null".equals(params.get("NEWGROUPID"))){
                jsonObject.put("NEWGROUPID", params.get("NEWGROUPID"));
            }else{
                jsonObject.put("NEWGROUPID", "");
            }
            // STATE, like USERID, TEAMID and USERNAME, is copied as given; on Android, put with a
            // null value leaves the key out.
            jsonObject.put("STATE", params.get("STATE"));
            Log.d("OLDGROUPID",""+params.get("OLDGROUPID"));
            Log.d("NEWGROUPID",""+params.get("NEWGROUPID"));
            // Both group ids were put above, so this text always holds at least one field;
            // stripping its braces below therefore never leaves the comma after others dangling.
            String json = jsonObject.toString();
            Log.d("test",json);
            t.append("{");
            t.append(email);
            t.append(",");
            t.append(phone);
            t.append(",");
            t.append(shone);
            t.append(",");
            t.append(others).append(",");
            // merge the JSON object's fields into the hand-built object
            String fields = json.substring(1, json.length() - 1);
            t.append(fields);
            t.append("}");
            Log.d("StringBuffer",String.valueOf(t));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even after the catch above; every put comes before the first append, so t is
        // then empty and PostRequest reports the failed parse through onError.
        PostRequest(NetConstancts.CHANGE_MEMBER_DATA, String.valueOf(t), callback);
    }

    @Override
    public void delMember(String userId, String groupId, String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("GROUPID", groupId);
        params.put("TEAMID", teamId);
        // USERID is the member being removed, while MANAGEID is the current user's id read from
        // VBaseApplication.getUserId_2().
        params.put("MANAGEID", VBaseApplication.getUserId_2());
        VolleyPostRequest(NetConstancts.DELETE_MEMBER, params, callback);
    }

    @Override
    public void applyInviCode(String method, String orgname, String phone, String type, String userName, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("METHOD", method);
        params.put("ORGNAME", orgname);
        params.put("PHONE", phone);
        params.put("TYPE", type);
        params.put("USERNAME", userName);
        VolleyPostRequest(NetConstancts.UP_INVI, params, callback);
    }

    @Override
    public void checkInviCode(String phone, String code, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("CODE", code);
        VolleyPostRequest(NetConstancts.CHECK_CREATE_TEAM_CODE, params, callback);
    }

    @Override
    public void updateUIcon_1(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        // Only the user id is sent here; updateUIcon_2 below is the call that carries an icon
        // name.
        VolleyPostRequest(NetConstancts.UPUICON1_2, params, callback);
    }

    @Override
    public void updateUIcon_2(String userId, String icon, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("ICONNAME", icon);
        VolleyPostRequest(NetConstancts.UPUICON2_2, params, callback);
    }

    @Override
    public void updateTIcon_1(String userId, String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("TEAMID", teamId);
        VolleyPostRequest(NetConstancts.UPTICON1_2, params, callback);
    }

    @Override
    public void updateTIcon_2(String teamId, String icon, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("ICONNAME", icon);
        VolleyPostRequest(NetConstancts.UPTICON2_2, params, callback);
    }

    @Override
    public void feedback(String userId, String content, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("CONTENT", content);
        VolleyPostRequest(NetConstancts.FEEDBACK, params, callback);
    }

    @Override
    public void createChatGroup(String userId, String chatGroupId, String chatGroupName,
                                String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("CHATGROUPNAME", chatGroupName);
        params.put("OWNERID", userId);
        params.put("TEAMID", teamId);
        params.put("CHATGROUPID", chatGroupId);
        // OWNERID carries the userId argument, the same key queryChatGroup uses to look chat
        // groups up.
        VolleyPostRequest(NetConstancts.CREATE_DISCUSSION, params, callback);
    }

    @Override
    public void queryChatGroup(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("OWNERID", userId);
        VolleyPostRequest(NetConstancts.SHOW_DISCUSSION, params, callback);
    }

    @Override
    public void delChatGroup(String chatGroupId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("CHATGROUPID", chatGroupId);
        VolleyPostRequest(NetConstancts.DELETE_DISCUSSION, params, callback);
    }

    @Override
    public void updateChatGroup(String chatGroupId, String chatGroupName,
                                VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("CHATGROUPID", chatGroupId);
        params.put("CHATGROUPNERNAME", chatGroupName);
        VolleyPostRequest(NetConstancts.UPDATE_DISCUSSION, params, callback);
    }

    @Override
    public void addName(String userId, String userName,
                        VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("USERNAME", userName);
        VolleyPostRequest(NetConstancts.ADD_MEMBER_NAME, params, callback);
    }

    @Override
    public void examineNotice(String teamId, String userId, String manageId,
                              String groupId, String operation, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        params.put("MANAGEID", manageId);
        params.put("GROUPID", groupId);
        params.put("OPERATION", operation);
        // Unlike delMember, MANAGEID here comes from the caller's argument rather than from
        // VBaseApplication.
        VolleyPostRequest(NetConstancts.CHECK_NOTIFICATION, params, callback);
    }

}
