/*
 * Reads the team and contact caches that the store classes in a.a.a write. Each is JSON array text
 * kept in preferences under teamList or contactsList and parsed into fresh objects on every call.
 * A missing or unreadable text yields an empty list that callers can append to. b(String, String)
 * is a separate static helper that copies a URL's content into a local file.
 */
package com.galvivel.galvivel.c.a;

import android.content.Context;

import com.galvivel.galvivel.bean.VContacts;
import com.galvivel.galvivel.bean.VTeam;
import com.galvivel.galvivel.util.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存：团队列表（teamList）和联系人列表（contactsList）以 JSON 存在偏好设置里
 */
public class c {

    private final Context context;

    private c(Context context) {
        // Keeping the application context stops the cache object from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    public static c a(Context context) {
        return new c(context);
    }

    /**
     * 缓存的 JSON 文本，没有时为 null
     */
    public String a(String key) {
        return (String) SharedPreferenceUtil.getPref(context, key, null);
    }

    /**
     * 缓存的联系人
     */
    public List<VContacts> b(Context context) {
        List<VContacts> list = new ArrayList<>();
        JSONArray array = array("contactsList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VContacts contacts = new VContacts();
            // Id and head URL stay null when absent, while name, phone and tag fall back to the
            // empty string.
            contacts.setId(object.optString("id", null));
            contacts.setName(object.optString("name"));
            contacts.setPhone(object.optString("phone"));
            contacts.setTag(object.optString("tag"));
            contacts.setHeadUrl(object.optString("headUrl", null));
            list.add(contacts);
        }
        return list;
    }

    /**
     * 缓存的团队
     */
    public List<VTeam> c(Context context) {
        List<VTeam> list = new ArrayList<>();
        JSONArray array = array("teamList");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            VTeam team = new VTeam();
            team.setId(object.optString("id"));
            team.setTeamName(object.optString("teamName"));
            // A team saved without teamLogo gets the name "TEAM.png" instead.
            team.setTeamLogo(object.optString("teamLogo", "TEAM.png"));
            team.setIntro(object.optString("intro"));
            list.add(team);
        }
        return list;
    }

    private JSONArray array(String key) {
        try {
            // Example: no saved key gives "[]", so the caller's loop runs zero times; text that is
            // not a JSON array is caught and also gives an empty array.
            return new JSONArray(a(key) == null ? "[]" : a(key));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * 下载文件到本地
     */
    public static void b(String url, String destPath) throws Exception {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of stream; try-with-resources closes both
            // streams, even on failure.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
