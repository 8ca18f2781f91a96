/*
 * Searches users by name over the network and posts the matches as a GlobalSearchSearchEvent.
 * globalSearch checks the reply code and hands a successful reply to parseSearchResult. That
 * method turns the USER_LIST array into VMember objects carrying icon, name, numeric id and
 * request state.
 */
package com.galvivel.galvivel.engine.main;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.main.events.GlobalSearchEvent;
import com.galvivel.galvivel.model.mail.VMember;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchEngine extends BaseEngine {
    private GlobalSearchEvent globalEvent = new GlobalSearchEvent();

    public GlobalSearchEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    public void globalSearch(String name,String userId) {
        getNetImpl().globalSearch(name, userId, new VolleyResultCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                List<VMember> members = null;
                try {
                    // Code "1" with an empty list posts success with a message marking the empty
                    // result. Any other code posts failure with a null list, since members is
                    // still null on that path.
                    if (result.getString("SUCCESS").equals("1")) {
                        members = parseSearchResult(result);
                        if (members.size() == 0) {
                            getEventBus().post(globalEvent.new GlobalSearchSearchEvent(true, "搜索结果为空",members));
                        } else {
                            getEventBus().post(globalEvent.new GlobalSearchSearchEvent(true, "",members));
                        }
                    } else {
                        getEventBus().post(globalEvent.new GlobalSearchSearchEvent(false, "",members));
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

    /**
     * Returns an empty list, not null, when USER_LIST is missing or malformed, because the
     * JSONException is caught here. Entries parsed before a bad one are kept, so a bad third entry
     * leaves two members. A non-numeric USERID or RESTATE throws NumberFormatException out of this
     * method; globalSearch catches it and posts nothing.
     */
    public List<VMember> parseSearchResult(JSONObject obj) {
        List<VMember> members = new ArrayList<>();
        JSONArray jsonArray;
        try {
            // Turning the value into text and parsing it again accepts USER_LIST either as an
            // array or as a string holding one.
            jsonArray = new JSONArray(obj.get("USER_LIST").toString());
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String icon = jsonObject.getString("ICON");
                    String id = jsonObject.getString("USERID");
                    String name = jsonObject.getString("USERNAME");
                    String reState = jsonObject.getString("RESTATE");
                    VMember member = new VMember(icon, name, Integer.parseInt(id));
                    member.setReState(Integer.parseInt(reState));
                    members.add(member);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return members;
    }
}
