/*
 * Fetches a user's personal data over the network, flattens it into rows of strings and posts the
 * rows on the EventBus as a MemberInfoEvent. A deprecated path reads one member from the local
 * database instead. The two arrays given to the constructor drive the parsing: each index pairs an
 * attribute name, used both as a JSON array key and as the value field inside each element, with a
 * key string copied into every row. Events are created through the single MemberInfoEvent
 * instance, because the event types are inner classes of it.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.mail.events.MemberInfoEvent;
import com.galvivel.galvivel.model.mail.VMember;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息引擎
 * 关联接口，网络接口：queryUData,数据库接口：queryMemberWithGroupId
 *
 */
public class MemberInfoEngine extends BaseEngine {

    /**
     * Outer instance needed to construct MemberInfoEvent's inner event classes.
     */
    private MemberInfoEvent infoEvent;

    // 这两个数组用于存储传进来的两个数组
    private String[] attrPersonArray;
    /**
     * Read in step with attrPersonArray by index. parseJson reads indexes 0 through 6 of both
     * arrays, so each must hold at least seven entries.
     */
    private String[] personKeyArray;

    public MemberInfoEngine(Context context, EventBus eventBus, String[] attrPersonArray, String[] PersonKeyArray) {
        super(context, eventBus);
        this.attrPersonArray = attrPersonArray;
        this.personKeyArray = PersonKeyArray;
        infoEvent = new MemberInfoEvent();
    }

    /**
     * 查询个人数据
     * 网络接口：queryUData
     *
     * @param userId
     */
    public void queryPersonData(String userId) {

        // Asynchronous. On success the parsed rows are posted with true. On error, false is posted
        // with a null list, so subscribers must check for null before using getProList.
        getNetImpl().queryUData(userId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("个人数据", result.toString());
                // parseJson never returns null and swallows JSON errors, so a malformed response
                // still posts true, carrying only the rows parsed before the error.
                getEventBus().post(infoEvent.new VMemberInfoEvent(true, parseJson(result)));
            }

            @Override
            public void onError(VolleyError error) {
                getEventBus().post(infoEvent.new VMemberInfoEvent(false, null));
            }
        });
    }

    /**
     * 查询组成员
     * 数据库接口：queryMemberWithGroupId
     *
     * @param userId
     * @param groupId
     */
    @Deprecated
    public void queryHeadMember(String userId, String groupId) {
        Log.d("用户ID", userId);
        Log.d("组ID", groupId);
        // Integer.parseInt throws NumberFormatException for a non-numeric userId, and nothing here
        // catches it, so no event is posted in that case.
        VMember member = getDbManager().queryMemberWithGroupId(Integer.parseInt(userId), groupId);
        if (member == null) {
            getEventBus().post(infoEvent.new VMemberInfoDataEvent(true, member));
        } else {
            getEventBus().post(infoEvent.new VMemberInfoDataEvent(false, member));
        }
    }

    /**
     * 解析个人数据
     */
    public List<List<String>> parseJson(JSONObject jsonObject) {
        // Rows collect here and the list is returned even when parsing stops partway, so callers
        // always get a non-null list.
        List<List<String>> personAttrList = new ArrayList<>();
        try {
            // A missing or non-object "INFO" throws JSONException, which goes to the catch, so an
            // empty list is returned.
            JSONObject jo = jsonObject.getJSONObject("INFO");
            if (!jo.toString().equals("")) {// 解析数据
                // Each of the seven blocks reads the array named attrPersonArray[n] and turns
                // every element into a four-string row of METAID, personKeyArray[n],
                // attrPersonArray[n], and the element's value under attrPersonArray[n]. Example:
                // with attrPersonArray[0]="A" and personKeyArray[0]="k", the element
                // {"METAID":"7","A":"x"} becomes ["7","k","A","x"].
                JSONArray ja = jo.getJSONArray(attrPersonArray[0]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[0]);
                    tempList.add(attrPersonArray[0]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[0]));
                    personAttrList.add(tempList);
                }
                // Rows are appended in index order, so all rows for index 0 come before those for
                // index 1, and so on through index 6.
                ja = jo.getJSONArray(attrPersonArray[1]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[1]);
                    tempList.add(attrPersonArray[1]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[1]));
                    personAttrList.add(tempList);
                }
                ja = jo.getJSONArray(attrPersonArray[2]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[2]);
                    tempList.add(attrPersonArray[2]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[2]));
                    personAttrList.add(tempList);
                }
                ja = jo.getJSONArray(attrPersonArray[3]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[3]);
                    tempList.add(attrPersonArray[3]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[3]));
                    personAttrList.add(tempList);
                }
                ja = jo.getJSONArray(attrPersonArray[4]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[4]);
                    tempList.add(attrPersonArray[4]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[4]));
                    personAttrList.add(tempList);
                }
                ja = jo.getJSONArray(attrPersonArray[5]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[5]);
                    tempList.add(attrPersonArray[5]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[5]));
                    personAttrList.add(tempList);
                }
                // A missing array at any index throws JSONException and ends parsing, so later
                // indexes add nothing while earlier rows are kept.
                ja = jo.getJSONArray(attrPersonArray[6]);
                for (int i = 0; i < ja.length(); i++) {
                    List<String> tempList = new ArrayList<>();
                    tempList.add(ja.getJSONObject(i).getString("METAID"));
                    tempList.add(personKeyArray[6]);
                    tempList.add(attrPersonArray[6]);
                    tempList.add(ja.getJSONObject(i).getString(attrPersonArray[6]));
                    personAttrList.add(tempList);
                }

            }
        } catch (JSONException e) {
            // The error is only printed; the partly filled list is still returned.
            e.printStackTrace();
        }
        return personAttrList;
    }
}
