/*
 * Adds a batch of members to one team group on the server in a single request, and reports the
 * result as a LeadingInAddMembersEvent on the engine's EventBus.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.LeadingInEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadingInMemberEngine extends BaseEngine {
    private LeadingInEvent leadingInEvent;

    public  LeadingInMemberEngine(Context context, EventBus eventBus){
        super(context,eventBus);
        leadingInEvent =new LeadingInEvent();
    }

    /**
     * jsonArray holds the members to add and is passed to the request with the team and group ids
     * as text. The method returns before the result event is posted.
     */
    public void leadMember(JSONArray jsonArray,String teamid,String groupid ){
        getNetImpl().addMembers(jsonArray, teamid, groupid, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject jsonobject) {
                try {
                    // SUCCESS is parsed as an integer: 1 means added and -1 means the team does
                    // not exist. Only the added branch posts true; the message tells the failure
                    // outcomes apart. Non-numeric text throws NumberFormatException,
                    // which is not caught here.
                    if(Integer.parseInt(jsonobject.getString("SUCCESS").toString())==1){
                        getEventBus().post(leadingInEvent.new LeadingInAddMembersEvent(true,"批量添加成员成功"));
                   }else if(Integer.parseInt(jsonobject.getString("SUCCESS").toString())==-1) {
                        getEventBus().post(leadingInEvent.new LeadingInAddMembersEvent(false,"团队不存在"));
                   }else {
                        getEventBus().post(leadingInEvent.new LeadingInAddMembersEvent(false,"批量添加成员失败"));
                   }
                } catch (JSONException e) {
                    // A missing SUCCESS field is only printed, and no event reaches the screen.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network error posts the same generic failure message as an unrecognised
                // SUCCESS code.
                getEventBus().post(leadingInEvent.new LeadingInAddMembersEvent(false,"批量添加成员失败"));
            }
        });

    }


}
