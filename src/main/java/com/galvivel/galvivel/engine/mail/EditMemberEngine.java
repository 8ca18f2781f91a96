/*
 * Backs the member edit screen. It fetches a member's profile from the server, deletes a member or
 * a team, saves edits, and reads groups or a member from the local database, posting each outcome
 * as an event on the engine's EventBus. A profile travels as a list of four-string rows, [meta id,
 * label, attribute key, value], which parseJson builds from the local member and the server reply.
 * The screen edits the value slots, and updateMember passes the same list to parseMember to build
 * request parameters. Rows 0 to 2 are always name, group and permission, and later rows are
 * contact fields. Network results arrive in Volley callbacks, so each network method returns
 * before its event is posted.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.EditMemberEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMemberEngine extends BaseEngine {

    /**
     * Every event is an inner-class instance created through this holder. It is set in init, which
     * the constructor calls before any method can post.
     */
    private EditMemberEvent editEvent;


    /**
     * These are parallel arrays: index i of each names the same field, so index 3 is PHONE with
     * label 手机. Indexes 3 to 9 are the contact fields, and parseJson reads them from the reply in
     * that order.
     */
    private String [] attrPersonArray ={"NAME","GROUP","STATE","PHONE","SHONE","EMAIL","WECHAT","WEIBO","BIR","ADDRESS"};
    private String [] personKeyArray ={"姓名","组别","权限","手机","短号","邮箱","微信","微博","生日","地址"};


    public EditMemberEngine(Context context, EventBus eventBus){
        super(context,eventBus);
        init();
        Log.d("EditMemberEngine","初始化成功");
    }

    @Override
    public void init(){
        editEvent = new EditMemberEvent();
    }

    //获取成员数据
    public void getMemberData(final VMember member){
        // The user id is sent as text. On success the reply becomes profile rows, and on error the
        // screen still gets a profile event, carrying null instead of rows.
        getNetImpl().queryUData(String.valueOf(member.getUserId()), new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject jsonobject) {
                getEventBus().post(editEvent.new EditMemberProfileEvent(parseJson(jsonobject,member)));
            }

            @Override
            public void onError(VolleyError volleyError) {
                getEventBus().post(editEvent.new EditMemberProfileEvent(null));
            }
        });

    }


    //通过删除编辑界面删除个人或团队
    public void deleteMember(VMember vMember, final int type){
        getNetImpl().delMember(String.valueOf(vMember.getUserId()),String.valueOf(vMember.getGroupId()), String.valueOf(vMember.getTeamId()), new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonobject) {
                System.out.println("---------->删除--"+jsonobject);
                try {
                    // Any SUCCESS value other than "0" counts as success. If SUCCESS is missing,
                    // the JSONException is printed and no event is posted.
                    if (jsonobject.getString("SUCCESS").equals("0")) {
                        getEventBus().post(editEvent.new EditMemberDelMemberEvent(false,"删除失败",type));
                    }else {
                        // Local rows are removed only after the server confirms. Type 0 removes
                        // the member from its group, type 1 removes the whole team, and any other
                        // type only posts the success event.
                        if(type==0){
                            getDbManager().deleteMember(vMember.getUserId(),vMember.getGroupId());
                        }else if(type==1){
                            getDbManager().deleteTeam(vMember.getTeamId());
                        }
                        getEventBus().post(editEvent.new EditMemberDelMemberEvent(true,"删除成功",type));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                getEventBus().post(editEvent.new EditMemberDelMemberEvent(false,"删除失败",type));
            }
        });

    }

    @Deprecated
    //查询出头像并且显示在界面上
    public void queryHeadMember(int userId,int teamId){
        if (getDbManager() != null) {
            Log.d("数据库管理对象","不为空");
            if (getDbManager().queryMember(userId, teamId) != null){
                Log.d("userId",""+userId);
                Log.d("teamId",""+teamId);
                Log.d("查询结果","不为空");
            }else {
                Log.e("查询结果","空");
            }
        } else {
            Log.d("数据库管理对象","空");
        }

        // The member is read again here. The event flag is true when no member was found and false
        // when one was, so the flag marks absence rather than success.
        VMember vMember=getDbManager().queryMember(userId, teamId);

        if(vMember==null){
            getEventBus().post(editEvent.new EditMemberMemberDataEvent(true,vMember));
        }else {
            getEventBus().post(editEvent.new EditMemberMemberDataEvent(false,vMember));
        }
    }

    //查询出所有的组
    public void queryGroupList(int teamId){
        List<VGroup> vGroupList=getDbManager().queryGroups(teamId);
        // A null result posts false with null. An empty list still counts as found and posts true.
        if(vGroupList!=null){
            getEventBus().post(editEvent.new EditMemberGroupEvent(true,vGroupList));
        }else {
            getEventBus().post(editEvent.new EditMemberGroupEvent(false,vGroupList));
        }
    }

    //更改成员
    public void updateMember(final VMember vMember,List<VGroup> vGroupList,List<List<String>>profileList,String oldGroupId){
        // Parameters are built from the edited rows before the request is sent. Any exception from
        // parseMember is therefore thrown from updateMember itself instead of reaching onError.
        getNetImpl().updatedMemberMeta(parseMember(vGroupList,vMember, profileList, oldGroupId), new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonobject) {
                try {
                    Log.d("编辑成员返回值",jsonobject.toString());
                    // Unlike deleteMember, success requires exactly "1"; network errors post
                    // a failure event.
                    if (jsonobject.getString("SUCCESS").equals("1")) {
                        getEventBus().post(editEvent.new EditMemberUpdateMemberEvent(true,"编辑成功"));
                    }else {
                        getEventBus().post(editEvent.new EditMemberUpdateMemberEvent(false,"编辑错误"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                getEventBus().post(editEvent.new EditMemberUpdateMemberEvent(false,"编辑错误"));
            }
        });
    }

    /**
     * Turns the edited rows into flat request parameters. It expects parseJson's layout, reading
     * the value slot of rows 0 to 2 and the meta id, key and value of every later row.
     */
    private Map<String,String> parseMember(List<VGroup> vGroupList,VMember target,List<List<String>>profileList,String oldGroupId){
        Map<String, String> params = new HashMap<>();


        params.put("USERID", String.valueOf(target.getUserId()));
        params.put("TEAMID",String.valueOf(target.getTeamId()));
        params.put("USERNAME",profileList.get(0).get(3));
        // OLDGROUPID is always the group before editing, and NEWGROUPID is the group in row 1. For
        // example, old "5" with row value "7" sends 5 and 7, while row value "5" sends 5 and 5.
        if(!profileList.get(1).get(3).equals(oldGroupId)){
            params.put("OLDGROUPID", oldGroupId);
            params.put("NEWGROUPID", profileList.get(1).get(3));
        }else {
            params.put("OLDGROUPID", oldGroupId);
            params.put("NEWGROUPID", oldGroupId);
        }

        // Only two labels map to codes: 普通成员 sends 0 and 管理员 sends 2. The creator label 管理员（创建）
        // produced by parseJson matches neither, so no STATE parameter is sent for it.
        if(profileList.get(2).get(3).equals("普通成员")){
            params.put("STATE", "0");
        }else if(profileList.get(2).get(3).equals("管理员")){
            params.put("STATE", "2");
        }

        // Each contact row becomes one parameter named by its key, whose value is JSON text
        // holding the meta id and the value. For example, row ["12","手机","PHONE","123"] gives
        // PHONE = {"METAID":"12","PHONE":"123"}. Rows sharing a key, such as two phone entries,
        // overwrite one another, so only the last is sent.
        for(int i=3;i<profileList.size();i++){
            Map<String,String>map=new HashMap<>();
            map.put("METAID", profileList.get(i).get(0));
            // Null, an empty string and the literal text null are all sent as an empty value. This
            // matters because parseJson stores blank server values as null.
            if(profileList.get(i).get(3)==null||profileList.get(i).get(3).equals("")||(""+profileList.get(i).get(3)).equals("null")){
                //此处加空字符
                map.put(profileList.get(i).get(2),"");
            }else {
                //此处加带值的字符
                map.put(profileList.get(i).get(2),profileList.get(i).get(3));
            }
            //再以字段名为键放入参数,对应json上的字段
            params.put(profileList.get(i).get(2),String.valueOf(new JSONObject(map)));
            Log.d("params的参数",""+new JSONObject(map));
        }
        Log.d("参数", params.toString());
        return params;
    }

    /**
     * Builds the rows the screen edits. First come three rows from the local member, then one row
     * per entry of each contact array in INFO, in key order PHONE, SHONE, EMAIL, WECHAT, WEIBO,
     * BIR, ADDRESS. Only contact rows carry a meta id; the first three hold null in that slot.
     */
    private List<List<String>> parseJson(JSONObject object, VMember vMember){
        // 数据源列表
        List<List<String>> profileList = new ArrayList<List<String>>();

        // 名字
        List<String> profileList1 = new ArrayList<String>();
        profileList1.add(null);
        profileList1.add(personKeyArray[0]);
        profileList1.add(attrPersonArray[0]);
        profileList1.add(vMember.getUserName());
        profileList.add(profileList1);

        // 组别
        List<String> profileList2 = new ArrayList<String>();
        profileList2.add(null);
        profileList2.add(personKeyArray[1]);
        profileList2.add(attrPersonArray[1]);
        profileList2.add(String.valueOf(vMember.getGroupId()));
        profileList.add(profileList2);


        // 权限
        List<String> profileList3 = new ArrayList<String>();
        profileList3.add(null);
        profileList3.add(personKeyArray[2]);
        profileList3.add(attrPersonArray[2]);

        // States 0, 1 and 2 map to the member, creator-admin and admin labels. Any other state
        // leaves this row with only three elements.
        if(vMember.getState()==0){
            profileList3.add("普通成员");
        }else if(vMember.getState()==1){
            profileList3.add("管理员（创建）");
        }else if(vMember.getState()==2){
            profileList3.add("管理员");
        }

        profileList.add(profileList3);

        // If INFO or any contact array is missing, the JSONException ends parsing and the rows
        // built so far are returned. The screen may then show fewer contact fields.
        try {
            JSONObject info =object.getJSONObject("INFO");
            if(!info.toString().equals("")){
                JSONArray array =info.getJSONArray(attrPersonArray[3]);

                int i=0;
                // Each array entry must carry METAID and the field's own key. An empty value is
                // stored as null, so parseMember later sends it as empty.
                for(i=0;i<array.length();i++){
                    List<String> profileList4 = new ArrayList<String>();
                    profileList4.add(array.getJSONObject(i).getString("METAID"));
                    profileList4.add(personKeyArray[3]);
                    profileList4.add(attrPersonArray[3]);
                    if(array.getJSONObject(i).get(attrPersonArray[3]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[3]).toString())){
                        profileList4.add(null);
                    }else {
                        profileList4.add(array.getJSONObject(i).getString(attrPersonArray[3]));
                    }
                    profileList.add(profileList4);
                }


                // The remaining six arrays repeat the phone loop with the next key, and each loop
                // header resets i to 0.
                array =info.getJSONArray(attrPersonArray[4]);
                //短号
                for(i=0;i<array.length();i++){
                    List<String> profileList5 = new ArrayList<String>();
                    profileList5.add(array.getJSONObject(i).getString("METAID"));
                    profileList5.add(personKeyArray[4]);
                    profileList5.add(attrPersonArray[4]);
                    if(array.getJSONObject(i).get(attrPersonArray[4]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[4]).toString())){
                        profileList5.add(null);
                    }else {
                        profileList5.add(array.getJSONObject(i).getString(attrPersonArray[4]));
                    }
                    profileList.add(profileList5);
                }


                array =info.getJSONArray(attrPersonArray[5]);
                // 邮箱
                for(i=0;i<array.length();i++){
                    List<String> profileList6 = new ArrayList<String>();
                    profileList6.add(array.getJSONObject(i).getString("METAID"));
                    profileList6.add(personKeyArray[5]);
                    profileList6.add(attrPersonArray[5]);
                    if(array.getJSONObject(i).get(attrPersonArray[5]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[5]).toString())){
                        profileList6.add(null);
                    }else {
                        profileList6.add(array.getJSONObject(i).getString(attrPersonArray[5]));
                    }
                    profileList.add(profileList6);
                }

                array =info.getJSONArray(attrPersonArray[6]);
                // 微信
                for(i=0;i<array.length();i++){
                    List<String> profileList7 = new ArrayList<String>();
                    profileList7.add(array.getJSONObject(i).getString("METAID"));
                    profileList7.add(personKeyArray[6]);
                    profileList7.add(attrPersonArray[6]);
                    if(array.getJSONObject(i).get(attrPersonArray[6]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[6]).toString())){
                        profileList7.add(null);
                    }else {
                        profileList7.add(array.getJSONObject(i).getString(attrPersonArray[6]));
                    }
                    profileList.add(profileList7);
                }

                array =info.getJSONArray(attrPersonArray[7]);
                //微博
                for(i=0;i<array.length();i++) {
                    List<String> profileList8 = new ArrayList<String>();
                    profileList8.add(array.getJSONObject(i).getString("METAID"));
                    profileList8.add(personKeyArray[7]);
                    profileList8.add(attrPersonArray[7]);
                    if(array.getJSONObject(i).get(attrPersonArray[7]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[7]).toString())){
                        profileList8.add(null);
                    }else {
                        profileList8.add(array.getJSONObject(i).getString(attrPersonArray[7]));
                    }
                    profileList.add(profileList8);
                }

                array =info.getJSONArray(attrPersonArray[8]);
                //生日
                for(i=0;i<array.length();i++) {
                    List<String> profileList9 = new ArrayList<String>();
                    profileList9.add(array.getJSONObject(i).getString("METAID"));
                    profileList9.add(personKeyArray[8]);
                    profileList9.add(attrPersonArray[8]);
                    if(array.getJSONObject(i).get(attrPersonArray[8]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[8]).toString())){
                        profileList9.add(null);
                    }else {
                        profileList9.add(array.getJSONObject(i).getString(attrPersonArray[8]));
                    }
                    profileList.add(profileList9);
                }

                array =info.getJSONArray(attrPersonArray[9]);
                //地址
                for(i=0;i<array.length();i++){
                    List<String> profileList10 = new ArrayList<String>();
                    profileList10.add(array.getJSONObject(i).getString("METAID"));
                    profileList10.add(personKeyArray[9]);
                    profileList10.add(attrPersonArray[9]);
                    if(array.getJSONObject(i).get(attrPersonArray[9]).toString()==null||"".equals(array.getJSONObject(i).get(attrPersonArray[9]).toString())){
                        profileList10.add(null);
                    }else {
                        profileList10.add(array.getJSONObject(i).getString(attrPersonArray[9]));
                    }
                    profileList.add(profileList10);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return profileList;
    }
}
