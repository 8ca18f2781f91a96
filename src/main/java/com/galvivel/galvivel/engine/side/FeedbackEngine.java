/*
 * Submits user feedback to the server and posts a FeedbackFeedEvent with a flag and a toast text
 * that subscribers can show.
 */
package com.galvivel.galvivel.engine.side;

import android.content.Context;

import com.android.volley.VolleyError;
import com.galvivel.galvivel.api.net.VolleyResultCallback;
import com.galvivel.galvivel.engine.BaseEngine;
import com.galvivel.galvivel.engine.side.events.FeedbackEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackEngine extends BaseEngine {

    private FeedbackEvent feedbackEvent;

    public FeedbackEngine(Context context, EventBus eventBus) {
        super(context, eventBus);
        feedbackEvent = new FeedbackEvent();
    }

    // 反馈
    public void feedback(String userId, String feedStr) {
        getNetImpl().feedback(userId, feedStr, new VolleyResultCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The SUCCESS string is parsed as an integer, so "1" and "01" both count as
                    // success, while "0" or "2" post the failure text.
                    if (Integer.parseInt(response.getString("SUCCESS").toString()) == 1) {
                        getEventBus().post(feedbackEvent.new FeedbackFeedEvent(true, "反馈提交成功，感谢您的宝贵意见"));
                    } else {
                        getEventBus().post(feedbackEvent.new FeedbackFeedEvent(false, "反馈提交失败，请稍后重试"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error posts the same failure text as a server-side failure.
                getEventBus().post(feedbackEvent.new FeedbackFeedEvent(false, "反馈提交失败，请稍后重试"));
            }
        });
    }
}
