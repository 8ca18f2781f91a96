/*
 * Receives a request's asynchronous outcome: the parsed JSON reply or a VolleyError.
 */
package com.galvivel.galvivel.api.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface VolleyResultCallback {
    public void onSuccess(JSONObject jsonData);

    public void onError(VolleyError error);

}
