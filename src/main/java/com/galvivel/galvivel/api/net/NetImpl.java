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

public class NetImpl implements NetInteface {

    private static final String TAG = "NetImpl";

    @Override
    public void VolleyPostRequest(String url, Object params,
                                  final VolleyResultCallback callback) {

        JSONObject jsonObject = new JSONObject((Map) params);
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
        BaseVolleyConfig.getRequestQueue().add(request);
    }

    @Override
    public void PostRequest(String url, Object params, final VolleyResultCallback callback) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params.toString());
            Log.d("jsonObject", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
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
        BaseVolleyConfig.getRequestQueue().add(request);
    }

    @Override
    public void login(String userName, String psd, final VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("VID", userName);
        params.put("PASSWORD", psd);
        VolleyPostRequest("http://www.server.example/doLogin.do", params, callback);
    }

    @Override
    public void registe(String phone, String password,
                        String userName, final VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERNAME", userName);
        params.put("PASSWORD", password);
        params.put("PHONE", phone);
        VolleyPostRequest("http://www.server.example/doRegiter.do", params, callback);
    }

    @Override
    public void getCode(String sign, String phone, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("SIGN", String.valueOf(sign));
        VolleyPostRequest("http://www.server.example/getCode.do", params, callback);
    }

    @Override
    public void sendCode(String phone, String code, String sign, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("CODE", code);
        params.put("SIGN", sign);
        VolleyPostRequest("http://www.server.example/checkCode.do", params, callback);
    }

    @Override
    public void findPassword(String userId, String password, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("PASS", password);
        VolleyPostRequest("http://www.server.example/doForget.do", params, callback);
    }

    @Override
    public void updatePassword(String userId, String oldP,
                               String newP, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("OLDP", oldP);
        params.put("NEWP", newP);
        VolleyPostRequest("http://www.server.example/changePass.do", params, callback);
    }

    @Override
    public void updateUserName(String userId, String userName,
                               VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("USERNAME", userName);
        VolleyPostRequest("http://www.server.example/changeNa.do", params, callback);
    }

    @Override
    public void queryUData(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/showMeta.do", params, callback);
    }

    @Override
    public void queryUNameAndIcon(String userId, VolleyResultCallback callback){
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/getIconAndName.do", params, callback);
    }

    @Override
    public void upadateProfile(String metaId, String value, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("METAID", metaId);
        params.put("VALUE", value);
        VolleyPostRequest("http://www.server.example/changeMeta.do", params, callback);
    }

    @Override
    public void delProfile(String metaId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("METAID", metaId);
        VolleyPostRequest("http://www.server.example/delMeta.do", params, callback);
    }

    @Override
    public void addProfile(String[] keys,
                           String[] values, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        VolleyPostRequest("http://www.server.example/addMeta.do", params, callback);
    }

    @Override
    public void queryRongToken(String userId, String userName,
                               VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("USERNAME", userName);
        VolleyPostRequest("http://www.server.example/getRongYunToken.do", params, callback);
    }

    @Override
    public void globalSearch(String name, String userId,
                             VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("NAME", name);
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/searchMember.do", params, callback);
    }

    @Override
    public void localSearch(String name, String teamId,
                            VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("NAME", name);
        params.put("TEAMID", teamId);
        VolleyPostRequest("http://www.server.example/searchMember2.do", params, callback);
    }

    @Override
    public void joinTeam(String teamId, String userId, String operation,
                         String remark, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("TEAMID", teamId);
        params.put("OPERATION", operation);
        params.put("REMARK", remark);
        VolleyPostRequest("http://www.server.example/joinTeam.do", params, callback);
    }

    @Override
    public void queryTeamList(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/showUserTeamMeta.do", params, callback);
    }

    @Override
    public void queryGroupList(String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        VolleyPostRequest("http://www.server.example/getTeamUser.do", params, callback);
    }

    @Override
    public void queryTeamData(String teamId,
                              String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/showTeamMeta.do", params, callback);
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
        VolleyPostRequest("http://www.server.example/createTeam.do", params, callback);
    }

    @Override
    public void updateTeam(String teamId, String intro, String teamName,
                           VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("INTRO", intro);
        params.put("TEAMNAME", teamName);
        VolleyPostRequest("http://www.server.example/editTeam.do", params, callback);
    }

    @Override
    public void exitTeam(String teamId, String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/exitTeam.do", params, callback);
    }

    @Override
    public void delTeam(String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        VolleyPostRequest("http://www.server.example/delTeam.do", params, callback);
    }

    @Override
    public void delGroup(String groupId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("GROUPID", groupId);
        VolleyPostRequest("http://www.server.example/delGroup.do", params, callback);
    }

    @Override
    public void updateGroup(String groupId, String groupName, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("GROUPID", groupId);
        params.put("GROUPNAME", groupName);
        VolleyPostRequest("http://www.server.example/modifyGroup.do", params, callback);
    }

    @Override
    public void addGroup(String teamId, String groupName, String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("GROUPNAME", groupName);
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/createGroup.do", params, callback);
    }

    @Override
    public void addMember(String phone, String teamId, String groupId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("TEAMID", teamId);
        params.put("GROUPID", groupId);
        params.put("USERID", VBaseApplication.getUserId_2());
        VolleyPostRequest("http://www.server.example/addMember.do", params, callback);
    }

    @Override
    public void addMembers(JSONArray phones, String teamId, String groupId, VolleyResultCallback callback) {
        StringBuffer t = new StringBuffer();
        t.append("{");
        t.append("\"TEAMID\":" + teamId);
        t.append(",");
        t.append("\"GROUPID\":" + groupId);
        t.append(",");
        t.append("\"USERID\":" + VBaseApplication.getUserId_2());
        t.append(",");
        t.append("\"PHONES\":" + phones.toString());
        t.append("}");
        Log.d("批量添加成员参数",String.valueOf(t));
        PostRequest("http://www.server.example/addMembers.do", String.valueOf(t), callback);
    }

    @Override
    public void updatedMemberMeta(Map<String, String> params, VolleyResultCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String email = "\"EMAIL\":" + params.get("EMAIL");
        String phone = "\"PHONE\":" + params.get("PHONE");
        String shone = "\"SHONE\":" + params.get("SHONE");
        Log.d("email",email);
        Log.d("phone",phone);
        Log.d("shone",shone);
        StringBuffer t = new StringBuffer();
        try {
            jsonObject.put("USERID", params.get("USERID"));
            jsonObject.put("TEAMID", params.get("TEAMID"));
            jsonObject.put("USERNAME", params.get("USERNAME"));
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
            jsonObject.put("STATE", params.get("STATE"));
            Log.d("OLDGROUPID",""+params.get("OLDGROUPID"));
            Log.d("NEWGROUPID",""+params.get("NEWGROUPID"));
            String test = jsonObject.toString();
            Log.d("test",test);
            t.append("{");
            t.append(email);
            t.append(",");
            t.append(phone);
            t.append(",");
            t.append(shone);
            t.append(",");
            // merge the JSON object's fields into the hand-built object
            String fgf = test.replace("{","").replace("}","");
            t.append(fgf);
            t.append("}");
            Log.d("StringBuffer",String.valueOf(t));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest("http://www.server.example/modifyMemMeta.do", String.valueOf(t), callback);
    }

    @Override
    public void delMember(String userId, String groupId, String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("GROUPID", groupId);
        params.put("TEAMID", teamId);
        params.put("MANAGEID", VBaseApplication.getUserId_2());
        VolleyPostRequest("http://www.server.example/delMember.do", params, callback);
    }

    @Override
    public void applyInviCode(String method, String orgname, String phone, String type, String userName, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("METHOD", method);
        params.put("ORGNAME", orgname);
        params.put("PHONE", phone);
        params.put("TYPE", type);
        params.put("USERNAME", userName);
        VolleyPostRequest("http://www.server.example/upInviMeta.do", params, callback);
    }

    @Override
    public void checkInviCode(String phone, String code, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("CODE", code);
        VolleyPostRequest("http://www.server.example/checkInviCode.do", params, callback);
    }

    @Override
    public void updateUIcon_1(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        VolleyPostRequest("http://www.server.example/upUIcon2_1.do", params, callback);
    }

    @Override
    public void updateUIcon_2(String userId, String icon, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("ICONNAME", icon);
        VolleyPostRequest("http://www.server.example/upUIcon2_2.do", params, callback);
    }

    @Override
    public void updateTIcon_1(String userId, String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("TEAMID", teamId);
        VolleyPostRequest("http://www.server.example/upTIcon2_1.do", params, callback);
    }

    @Override
    public void updateTIcon_2(String teamId, String icon, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("TEAMID", teamId);
        params.put("ICONNAME", icon);
        VolleyPostRequest("http://www.server.example/upTIcon2_2.do", params, callback);
    }

    @Override
    public void feedback(String userId, String content, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("CONTENT", content);
        VolleyPostRequest("http://www.server.example/feedback.do", params, callback);
    }

    @Override
    public void createChatGroup(String userId, String chatGroupId, String chatGroupName,
                                String teamId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("CHATGROUPNAME", chatGroupName);
        params.put("OWNERID", userId);
        params.put("TEAMID", teamId);
        params.put("CHATGROUPID", chatGroupId);
        VolleyPostRequest("http://www.server.example/createChatGroup.do", params, callback);
    }

    @Override
    public void queryChatGroup(String userId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("OWNERID", userId);
        VolleyPostRequest("http://www.server.example/getChatGroupOwner.do", params, callback);
    }

    @Override
    public void delChatGroup(String chatGroupId, VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("CHATGROUPID", chatGroupId);
        VolleyPostRequest("http://www.server.example/delChatGroup.do", params, callback);
    }

    @Override
    public void updateChatGroup(String chatGroupId, String chatGroupName,
                                VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("CHATGROUPID", chatGroupId);
        params.put("CHATGROUPNERNAME", chatGroupName);
        VolleyPostRequest("http://www.server.example/changeChatGroupName.do", params, callback);
    }

    @Override
    public void addName(String userId, String userName,
                        VolleyResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("USERID", userId);
        params.put("USERNAME", userName);
        VolleyPostRequest("http://www.server.example/addName.do", params, callback);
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
        VolleyPostRequest("http://www.server.example/joinTeam2.do", params, callback);
    }

}
