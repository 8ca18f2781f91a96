/*
 * Sends a join-team request and turns the JSON reply into one AddTeamAddEvent posted on the shared
 * EventBus. addTeam returns nothing, so callers learn the outcome only by subscribing to that bus.
 */
package com.galvivel.galvivel.engine.main;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.main.events.AddTeamEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTeamEngine extends BaseEngine {
    /**
     * One outer event object serves as the enclosing instance for every inner AddTeamAddEvent this
     * engine posts.
     */
    private AddTeamEvent addTeamEvent=new AddTeamEvent();

    public AddTeamEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * All four arguments go to joinTeam unchanged, and no null or empty check happens here. The
     * reply reaches the callback below.
     */
    public void addTeam(String teamId,String userId,String operation,String remark){
        getNetImpl().joinTeam(teamId, userId, operation, remark, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Logs the whole reply before it is parsed, so failed replies also show up in the
                // log.
                Log.d("加入团队",result.toString()+"");
                try {
                    // Codes "1" and "-2" post a true flag and differ only in the
                    // message; "-1" and any other code post false. A missing "SUCCESS" key throws
                    // JSONException, which is only printed, so nothing is posted.
                    if(result.getString("SUCCESS").equals("1")){
                        getEventBus().post(addTeamEvent.new AddTeamAddEvent(true,"申请加入团队成功"));
                    }else if(result.getString("SUCCESS").equals("-1")){
                        getEventBus().post(addTeamEvent.new AddTeamAddEvent(false,"团队不存在"));
                    }else if(result.getString("SUCCESS").equals("-2")){
                        getEventBus().post(addTeamEvent.new AddTeamAddEvent(true,"已加入该团队"));
                    }else {
                        getEventBus().post(addTeamEvent.new AddTeamAddEvent(false,"加入团队失败"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

}
