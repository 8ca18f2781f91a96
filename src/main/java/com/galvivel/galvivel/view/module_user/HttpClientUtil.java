/*
 * Routes GET and POST requests through one shared asynchronous HTTP client whose timeout is set
 * once, when the class loads. The get overloads differ only in handler type and optional
 * parameters, and all of them forward to the same client. getClient exposes that instance, so any
 * change made through it affects every later call.
 */
package com.galvivel.galvivel.view.module_user;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpClientUtil {

    /**
     * Milliseconds, as AsyncHttpClient.setTimeout takes them: 11000 gives each request 11 seconds.
     */
    private static final int TIMEOUT = 11000;
    private static AsyncHttpClient client = new AsyncHttpClient();
    static {
        client.setTimeout(TIMEOUT);
    }

    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, BinaryHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, JsonHttpResponseHandler responseHandler) {
        client.get(url, responseHandler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url,params,responseHandler);
    }

    public static void get(String url, RequestParams params, BinaryHttpResponseHandler responseHandler) {
        client.get(url,params,responseHandler);
    }

    public static void get(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
        client.get(url,params,responseHandler);
    }

    public static AsyncHttpClient getClient(){
        return client;
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url,params,handler);
    }

}
