/*
 * Manages a team's groups. It lists them from the local database or from the server and deletes a
 * group, posting each outcome as an event on the engine's EventBus. A server listing replaces the
 * team's stored groups before the reply is parsed.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.NetEngine;
import com.galvivel.galvivel.engine.mail.events.GroupManagerEvent;
import com.galvivel.galvivel.model.mail.VGroup;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManagerEngine extends BaseEngine {

    private GroupManagerEvent groupManagerEvent;

    public GroupManagerEngine(Context context, EventBus eventBus){
        super(context,eventBus);
        groupManagerEvent= new GroupManagerEvent();
    }

    //查询组别列表
    public void queryGroupList(int teamid){
        // Posts true whatever the database returns, including null.
        List<VGroup> vGroupList=getDbManager().queryGroups(teamid);
        getEventBus().post(groupManagerEvent.new GroupManagerQueryGroupEvent(true,vGroupList ));
    }

    //查询组别列表网络
    public void queryGroupListNet(final String teamid){
        getNetImpl().queryGroupList(teamid, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonobject) {
                // The team's stored groups are cleared before the reply is parsed. teamid must be
                // numeric text, or Integer.parseInt throws inside this callback.
                getDbManager().deleteGroupFromTeam(Integer.parseInt(teamid));
                List<VGroup>vGroupList=NetEngine.parseGroupData(getDbManager(), jsonobject, Integer.parseInt(teamid));
                getEventBus().post(groupManagerEvent.new GroupManagerQueryGroupEvenNet(true,vGroupList));
            }

            // A network error posts no event, so listeners waiting for the server list get no
            // reply.
            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    // 删除组别
    public void deleteGroup(final int groupId){
        getNetImpl().delGroup(String.valueOf(groupId), new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonobject) {
            try {
                // SUCCESS "1" removes the group locally and reports success, "0" reports failure,
                // and "DEFAULT" reports that the default group cannot be deleted. Any other value
                // posts nothing.
                if(jsonobject.getString("SUCCESS").toString().equals("1")){
                    getDbManager().deleteGroup(groupId);
                    getEventBus().post(groupManagerEvent.new GroupManagerDeleteGroupEvent(true,"删除组别成功"));
                }else if(jsonobject.getString("SUCCESS").toString().equals("0")){
                    getEventBus().post(groupManagerEvent.new GroupManagerDeleteGroupEvent(false,"删除组别失败"));
                }else if(jsonobject.getString("SUCCESS").toString().equals("DEFAULT")){
                    getEventBus().post(groupManagerEvent.new GroupManagerDeleteGroupEvent(false,"默认分组不可以删除"));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            }

            @Override
            public void onError(VolleyError volleyError) {
                getEventBus().post(groupManagerEvent.new GroupManagerDeleteGroupEvent(false,"删除组别失败"));
            }
        });
    }
}
