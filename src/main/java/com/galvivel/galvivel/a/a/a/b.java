/*
 * Writes the team cache that c.c reads back, as one JSON array under the "teamList" preference
 * key. The single-team add reads the cache through c and returns when a cached team has the same
 * id. Otherwise it appends the team and rewrites the whole array. The list form replaces the cache
 * outright.
 */
package com.galvivel.galvivel.a.a.a;

import android.content.Context;

import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.c.a.c;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 团队存储：写入 c 读取的团队缓存（teamList）。b、c 用列表替换全部，b 单个只添加还没有的团队
 */
public class b {

    private final Context context;

    public b(Context context) {
        this.context = context;
    }

    public void b(VTeam team) {
        List<VTeam> list = c.a(context).c(context);
        for (VTeam saved : list) {
            // Cached ids come from optString, which gives "" rather than null when the key is
            // absent.
            if (saved.getId().equals(team.getId())) {
                return;
            }
        }
        list.add(team);
        c(list);
    }

    public void b(List<VTeam> list) {
        c(list);
    }

    public void c(List<VTeam> list) {
        JSONArray array = new JSONArray();
        try {
            for (VTeam team : list) {
                array.put(new JSONObject().put("id", team.getId()).put("teamName", team.getTeamName())
                        .put("teamLogo", team.getTeamLogo()).put("intro", team.getIntro() == null ? "" : team.getIntro()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharedPreferenceUtil.setPref(context, "teamList", array.toString());
    }
}
