/*
 * Searches a team's members over the network for a key and posts the outcome as a PartSearch event
 * on the EventBus. The constructor calls init, which builds the network client and opens the
 * shared database manager, so the engine is ready right after construction. closeEngine closes the
 * database and unregisters the context from the bus. Search results are parsed from the response's
 * USER_LIST into VMember objects.
 */
package com.galvivel.galvivel.engine.mail;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.database.DatabaseManager;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.mail.events.PartSearchEvent;
import com.galvivel.galvivel.model.mail.VMember;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在群组中搜索好友的Engine
 *
 */
public class PartSearchEngine {
    //上下文
    private Context context;
    private EventBus eventBus;
    /**
     * Outer instance for creating PartSearch objects, which are inner classes of PartSearchEvent.
     */
    private PartSearchEvent searchEvent;
    //用于网络请求的接口
    private NetImpl netImpl;
    //数据库控制器
    private DatabaseManager dbManager;

    public PartSearchEngine(Context context, EventBus eventBus) {
        this.context = context;
        this.eventBus = eventBus;
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // Must run before searchTeamMember, which uses netImpl and searchEvent; the constructor
        // takes care of this.
        searchEvent = new PartSearchEvent();
        //初始化网络连接类
        netImpl = new NetImpl();
        //初始化数据库控制器
        dbManager = DatabaseManager.getInstance(context);
        // Opens the database up front and discards the return value; closeEngine later closes it
        // through the same manager.
        dbManager.getWritableDatabase();
    }

    /**
     * 关闭引擎
     */
    public void closeEngine() {
        // Pairs with init: the database opened there is closed here.
        dbManager.closeDatabase();
        eventBus.unregister(context);
    }

    /**
     * 调用接口 本地查询
     * 网络接口：localSearch
     *
     * @param key
     * @param teamId
     */
    public void searchTeamMember(String key, String teamId){
        // Exactly one PartSearch is posted per request unless a number parse error happens
        // first.
        netImpl.localSearch(key, teamId, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // A new event is created for each response, so overlapping searches do not share
                // result state.
                PartSearchEvent.PartSearch partSearch = searchEvent.new PartSearch();
                try {
                    // SUCCESS is parsed as an integer. The value 1 means success, and any other
                    // integer posts a failure with no member list.
                    if (Integer.parseInt(result.getString("SUCCESS").toString()) == 1) {
                        //搜索结果集合
                        List<VMember> memberList = new ArrayList<>();
                        VMember vMember;
                        System.out.println(result.toString());
                        //整合json数据
                        JSONObject child;
                        // USER_LIST is turned into text and parsed again, so it works whether the
                        // field holds an array or a string that contains one.
                        JSONArray array = new JSONArray(result.get("USER_LIST").toString());
                        // An empty result only sets a hint. It still falls through and posts
                        // success with an empty memberList.
                        if (array.length() == 0){
                            partSearch.setSuccess(true);
                            partSearch.setHintStr("搜索结果为空");
                            Log.d("网络请求","搜索结果为空");
                        }
                        for (int i = 0; i < array.length(); i++) {
                            child = array.getJSONObject(i);
                            vMember = new VMember();
                            vMember.setIcon(child.getString("ICON"));
                            // USERID, GROUPID and RESTATE arrive as strings and are converted with
                            // Integer.parseInt.
                            vMember.setUserId(Integer.parseInt(child.getString("USERID")));
                            vMember.setGroupId(Integer.parseInt(child.getString("GROUPID")));
                            vMember.setGroupName(child.getString("GROUPNAME"));
                            vMember.setUserName(child.getString("USERNAME"));
                            vMember.setReState(Integer.parseInt(child.getString("RESTATE")));
                            memberList.add(vMember);
                        }
                        Log.d("setSuccess", "true");
                        partSearch.setSuccess(true);
                        partSearch.setMemberList(memberList);
                        // hintStr is set only on the empty path above; for a non-empty result
                        // getHintStr returns null.
                        eventBus.post(partSearch);
                    } else {
                        Log.d("setSuccess", "false");
                        partSearch.setSuccess(false);
                        eventBus.post(partSearch);
                    }
                } catch (JSONException e) {
                    // A JSON error here posts a failed result, so subscribers still get an
                    // event.
                    e.printStackTrace();
                    // Members parsed before the error are dropped; memberList stays null on this
                    // path.
                    partSearch.setSuccess(false);
                    eventBus.post(partSearch);
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A network failure posts success false, with memberList and hintStr both null.
                PartSearchEvent.PartSearch partSearch = searchEvent.new PartSearch();
                partSearch.setSuccess(false);
                eventBus.post(partSearch);
            }

        });
    }

}
