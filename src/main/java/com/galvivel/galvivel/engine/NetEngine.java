/*
 * Turns JSON responses from the server into model objects and writes each parsed record to the
 * local database as it goes. Each parse method catches JSONException and prints it, so records
 * inserted before a missing key stay in the database even though the method returns a partial,
 * empty or null result. Numeric fields arrive as strings and go through Integer.parseInt, whose
 * NumberFormatException is not caught here.
 */
package com.galvivel.galvivel.engine;

import android.util.Log;

import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.model.mail.VDiscussion;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.model.mail.VProfile;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.model.mail.VUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 解析网络获取的数据，并写入本地数据库
 */
public class NetEngine {

    //解析登录后的用户信息，并插入本地数据库当中
    public static VUser parseUserData(String userId, DatabaseManager dbManager, JSONObject use_response) {
        // Returned even when parsing stops early; its user ID is set only at the end of a
        // successful parse.
        VUser vUser = new VUser();
        try {
            JSONObject infoObject = use_response.getJSONObject("INFO");
            if (infoObject.toString().equals("")) {
            } else {
                // One profile object is reused for every attribute: each block overwrites metaId,
                // attribute name and value before its insert, so insertProData receives the same
                // instance up to seven times with different contents.
                VProfile profile = new VProfile();
                //获取的属性设置用户ID
                profile.setUseId(Integer.parseInt(userId));
                //获取手机号
                JSONArray phone = infoObject.getJSONArray("PHONE");
                // Only the first entry of each array is stored, and an empty array skips that
                // attribute; for example PHONE [{METAID:"5", PHONE:"123"}] inserts metaId 5,
                // attribute "phone" and value "123".
                if (phone.length() > 0) {
                    profile.setMetaId(Integer.valueOf(phone.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("phone");
                    profile.setProStr(phone.getJSONObject(0).getString("PHONE"));
                    dbManager.insertProData(profile);
                }
                //获取短号
                JSONArray shone = infoObject.getJSONArray("SHONE");
                if (shone.length() > 0) {
                    profile.setMetaId(Integer.valueOf(shone.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("shone");
                    profile.setProStr(shone.getJSONObject(0).getString("SHONE"));
                    dbManager.insertProData(profile);
                }
                //获取邮箱
                JSONArray email = infoObject.getJSONArray("EMAIL");
                if (email.length() > 0) {
                    profile.setMetaId(Integer.valueOf(email.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("email");
                    profile.setProStr(email.getJSONObject(0).getString("EMAIL"));
                    dbManager.insertProData(profile);
                }
                //获取微信
                JSONArray wechat = infoObject.getJSONArray("WECHAT");
                if (wechat.length() > 0) {
                    profile.setMetaId(Integer.valueOf(wechat.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("wechat");
                    profile.setProStr(wechat.getJSONObject(0).getString("WECHAT"));
                    dbManager.insertProData(profile);
                }
                //获取生日
                JSONArray bir = infoObject.getJSONArray("BIR");
                if (bir.length() > 0) {
                    profile.setMetaId(Integer.valueOf(bir.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("birthday");
                    profile.setProStr(bir.getJSONObject(0).getString("BIR"));
                    dbManager.insertProData(profile);
                }
                //获取微博
                JSONArray weibo = infoObject.getJSONArray("WEIBO");
                if (weibo.length() > 0) {
                    profile.setMetaId(Integer.valueOf(weibo.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("weibo");
                    profile.setProStr(weibo.getJSONObject(0).getString("WEIBO"));
                    dbManager.insertProData(profile);
                }
                //获取地址
                JSONArray address = infoObject.getJSONArray("ADDRESS");
                if (address.length() > 0) {
                    profile.setMetaId(Integer.valueOf(address.getJSONObject(0).getString("METAID")));
                    profile.setAttrStr("address");
                    profile.setProStr(address.getJSONObject(0).getString("ADDRESS"));
                    dbManager.insertProData(profile);
                }
                //当前用户的ID属性已经赋值
                vUser.setUserId(Integer.parseInt(userId));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vUser;
    }

    /**
     * 解析团队classify
     *
     * @param team_response
     * @return
     */
    public static List<VTeam> parseTeam(JSONObject team_response) {
        // If an entry lacks a key, the teams parsed before it are returned and the rest are
        // skipped.
        List<VTeam> teamList = new ArrayList<>();
        try {
            JSONArray teamArray = team_response.getJSONArray("TEAM_LIST");
            for (int i = 0; i < teamArray.length(); i++) {
                JSONObject jsonObject = teamArray.getJSONObject(i);
                // TEAM_ID and OWNERID are read as strings and then parsed, so
                // {"TEAM_ID":"7","TEAM_NAME":"A","ICON":"i","OWNERID":"3"} gives a team with id 7
                // and owner 3.
                VTeam vTeam = new VTeam(Integer.parseInt(jsonObject.getString("TEAM_ID")), jsonObject.getString("TEAM_NAME"), jsonObject.getString("ICON"), Integer.valueOf(Integer.parseInt(jsonObject.getString("OWNERID"))));
                teamList.add(vTeam);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return teamList;
    }

    /**
     * 通过获取到的GROUP_LIST来解释成 groupList
     *
     * @param dbManager
     * @param user_response
     * @param TEAM_ID
     * @return
     */

    public static List<VGroup> parseGroupData(DatabaseManager dbManager, JSONObject user_response, int TEAM_ID) {
        List<VGroup> groupList = new ArrayList<VGroup>();
        try {

            // USERLIST is read before the groups, so if it is missing the parse fails before any
            // group is inserted.
            JSONObject userListObject = user_response.getJSONObject("USERLIST");
            //遍历组
            JSONObject grouplist = user_response.getJSONObject("GROUPLIST");
            JSONArray groupArray = grouplist.getJSONArray("GROUPITEAM");
            // The first pass creates and inserts every group from GROUPITEAM; members are attached
            // in the second pass below.
            for (int i = 0; i < groupArray.length(); i++) {
                VGroup vGroup = new VGroup(Integer.valueOf(Integer.parseInt(groupArray.getJSONObject(i).getString("GROUPID"))), groupArray.getJSONObject(i).getString("GROUPNAME"), Integer.valueOf(TEAM_ID));
                groupList.add(vGroup);
                dbManager.insertGroup(vGroup);
            }
            //遍历组员s
            for (int i = 0; i < groupList.size(); i++) {

                // Members are looked up by group name, so USERLIST must hold one array per
                // GROUPNAME, e.g. group "Sales" needs USERLIST["Sales"]; a missing name ends the
                // parse after the groups and earlier members were inserted.
                JSONArray jsonArray = userListObject.getJSONArray(groupList.get(i).getGroupName());
                List<VMember> userList = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    VMember vMember = new VMember();
                    vMember.setIcon(jsonArray.getJSONObject(j).getString("ICON"));
                    vMember.setUserId(Integer.parseInt(jsonArray.getJSONObject(j).getString("USERID")));
                    // USERNAME and PHONE are optional and stay unset when absent, while ICON,
                    // USERID, STATE and RESTATE are required.
                    if (jsonArray.getJSONObject(j).has("USERNAME"))
                        vMember.setUserName(jsonArray.getJSONObject(j).getString("USERNAME"));
                    vMember.setState(Integer.parseInt(jsonArray.getJSONObject(j).getString("STATE")));
                    // Team ID, group ID and group name come from the enclosing group, not from the
                    // member JSON.
                    vMember.setTeamId(groupList.get(i).getTeamId());
                    vMember.setGroupId(groupList.get(i).getGroupId());
                    vMember.setGroupName(groupList.get(i).getGroupName());
                    vMember.setReState(Integer.parseInt(jsonArray.getJSONObject(j).getString("RESTATE")));
                    if (jsonArray.getJSONObject(j).has("PHONE"))
                        vMember.setPhone(jsonArray.getJSONObject(j).getString("PHONE"));
                    userList.add(vMember);
                    dbManager.insertMember(vMember);
                }
                groupList.get(i).setMemberList(userList);

            }
            Log.d("获取通讯录资料", "插入完成");
            return groupList;
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Null signals a parse failure, unlike an empty list, which means GROUPITEAM had no
        // entries.
        return null;

    }

    /**
     * 处理群聊请求
     *
     * @param dbManager
     * @param response
     * @return
     */
    public static List<VDiscussion> parseDiscussionGroup(DatabaseManager dbManager, JSONObject response) {
        List<VDiscussion> discussionList = new ArrayList<>();
        try {
            // SUCCESS is read as a string, so a plain value such as 0 compares as "0".
            String success = response.getString("SUCCESS");
            //返回的结果为0
            if (success.toString().equals("0")) {
                // The same null is also returned after a JSONException below, so a caller sees
                // both cases alike.
                return null;
            } else {
                //遍历
                JSONArray infoList = response.getJSONArray("INFOLIST");
                // Each discussion is added to the list and inserted with owner, team, discussion
                // ID and name in that order; an empty INFOLIST returns an empty list.
                for (int i = 0; i < infoList.length(); i++) {
                    VDiscussion vDiscussion = new VDiscussion();
                    // CHATGROUPID is kept as a string, while TEAMID and OWNERID are parsed to
                    // ints.
                    vDiscussion.setDiscuId(infoList.getJSONObject(i).getString("CHATGROUPID"));
                    vDiscussion.setDiscuName(infoList.getJSONObject(i).getString("GROUPNAME"));
                    vDiscussion.setTeamId(Integer.parseInt(infoList.getJSONObject(i).getString("TEAMID")));
                    vDiscussion.setUserId(Integer.parseInt(infoList.getJSONObject(i).getString("OWNERID")));
                    discussionList.add(vDiscussion);
                    dbManager.insertDiscussion(vDiscussion.getUserId(), vDiscussion.getTeamId(), vDiscussion.getDiscuId(), vDiscussion.getDiscuName());
                }
            }
            return discussionList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
