/*
 * Holds one app-wide Volley request queue in a static field; initBaseVolleyConfig must run before
 * getRequestQueue, which returns null until then.
 */
package com.galvivel.galvivel.engine.config;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/*************************************
 * 功能描述：  volley的网络请求处理类
 ************************************/
public class BaseVolleyConfig {

    public static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Each call replaces the queue, so requests already added to an earlier queue stay on that old
     * one.
     */
    public static void initBaseVolleyConfig(Context context) {
        //创建 volleyRequestQueue
        requestQueue = Volley.newRequestQueue(context);
    }

}
