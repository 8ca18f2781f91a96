/*
 * Fetches the explore list for the current user and posts the result on the event bus as an
 * ExploreEvent. loadExplore() sends the stored user id. The answer callback then either turns each
 * JSON entry into a VExplore through explore(), or posts a failed event carrying an empty list, on
 * a non-success reply or a network failure.
 */
package com.galvivel.galvivel.presenter.d.b;

import android.content.Context;

import com.galvivel.galvivel.api.net.NetConstancts;
import com.galvivel.galvivel.bean.VExplore;
import com.galvivel.galvivel.presenter.Engine;
import com.galvivel.galvivel.presenter.d.c.a.ExploreEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 发现：服务器的发现列表
 */
public class ExploreEngine extends Engine {

    public ExploreEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    /**
     * 发现列表 → ExploreEvent（失败时列表为空）
     */
    public void loadExplore() {
        Map<String, String> params = new HashMap<>();
        // The stored user id, read with an empty default, is sent as USERID.
        params.put("USERID", String.valueOf(com.galvivel.galvivel.c.a.h.b(context, "userId", "")));
        post(NetConstancts.SHOW_EXPLORE, params, new Answer() {
            @Override
            public void done(JSONObject response) throws JSONException {
                // Any reply other than SUCCESS "1" takes the same failed() path as a network
                // error.
                if (!"1".equals(response.optString("SUCCESS"))) {
                    failed();
                    return;
                }
                // getJSONArray throws if EXPLORE_LIST is missing or is not an array, and done()
                // lets that exception escape.
                JSONArray list = response.getJSONArray("EXPLORE_LIST");
                ArrayList<VExplore> explores = new ArrayList<>();
                // Entries keep the server's order; nothing here sorts them by sn.
                for (int i = 0; i < list.length(); i++) {
                    explores.add(explore(list.getJSONObject(i)));
                }
                eventBus.post(new ExploreEvent(true, explores));
            }

            @Override
            public void failed() {
                eventBus.post(new ExploreEvent(false, new ArrayList<VExplore>()));
            }
        });
    }

    /**
     * 一项发现：classifyId "1" 服务，"2" 工具，"3" 内容；sn 是排序号
     */
    public static VExplore explore(JSONObject json) {
        // Static so that other code can build a VExplore from JSON. optString gives an empty
        // string and optInt gives 0 for absent keys, so missing fields do not throw.
        VExplore explore = new VExplore();
        explore.setExploreId(json.optString("exploreId"));
        explore.setClassifyId(json.optString("classifyId"));
        explore.setTitle(json.optString("title"));
        explore.setIcon(json.optString("icon"));
        explore.setUrl(json.optString("url"));
        explore.setAndroidUrl(json.optString("androidUrl"));
        explore.setIosUrl(json.optString("iosUrl"));
        explore.setContent(json.optString("content"));
        explore.setSn(json.optInt("sn"));
        return explore;
    }
}
