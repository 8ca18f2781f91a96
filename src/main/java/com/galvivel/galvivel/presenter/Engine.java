/*
 * Base for engines that send POST requests through one NetImpl and report on an EventBus. The
 * Answer form hands the raw JSON to the caller and routes both request errors and a JSONException
 * from done to failed. The Outcome form builds on it and turns each reply into one event carrying
 * a success flag and a message. unregister removes the context from the bus only if it is
 * registered.
 */
package com.galvivel.galvivel.presenter;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.NetImpl;
import com.galvivel.galvivel.api.net.VolleyResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import io.rong.eventbus.EventBus;

/**
 * 第二代引擎的共同部分：请求经 NetImpl 发往服务器，回答在主线程作为事件发到给定的 EventBus 上
 */
public class Engine {

    protected final Context context;
    protected final EventBus eventBus;
    /**
     * One NetImpl per engine, created along with the engine.
     */
    protected final NetImpl netImpl = new NetImpl();

    public Engine(Context context, EventBus eventBus) {
        this.context = context;
        this.eventBus = eventBus;
    }

    /**
     * 服务器的回答；抛出 JSONException 或请求失败时调用 failed
     */
    public interface Answer {
        void done(JSONObject response) throws JSONException;

        void failed();
    }

    protected void post(String url, Map<String, String> params, final Answer answer) {
        netImpl.VolleyPostRequest(url, params, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    answer.done(response);
                } catch (JSONException e) {
                    // A reply that done cannot parse is logged and then reported the same way as a
                    // network error.
                    e.printStackTrace();
                    answer.failed();
                }
            }

            @Override
            public void onError(VolleyError error) {
                answer.failed();
            }
        });
    }

    /**
     * 只带成功与否和提示的事件
     */
    public interface Outcome {
        Object event(boolean success, String message);
    }

    /**
     * 回答 SUCCESS 为 "1" 时成功，提示是 MESSAGE（没有时为 failure）；请求失败时提示“网络连接失败”
     */
    protected void post(String url, Map<String, String> params, final String failure, final Outcome outcome) {
        post(url, params, new Answer() {
            @Override
            public void done(JSONObject response) {
                // Example: {"SUCCESS":"1"} without MESSAGE posts a success event carrying the
                // failure text; {"SUCCESS":1} also counts, because optString turns the number into
                // "1".
                eventBus.post(outcome.event("1".equals(response.optString("SUCCESS")), response.optString("MESSAGE", failure)));
            }

            @Override
            public void failed() {
                eventBus.post(outcome.event(false, "网络连接失败"));
            }
        });
    }

    /**
     * 关闭引擎：注销界面
     */
    protected void unregister() {
        if (eventBus.isRegistered(context)) {
            eventBus.unregister(context);
        }
    }
}
