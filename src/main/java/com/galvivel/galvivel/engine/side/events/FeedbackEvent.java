/*
 * Carries the result of submitting feedback as a success flag and toast string, both handed to
 * BaseEvent.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * Description: 反馈意见事件
 */

public class FeedbackEvent {
    public class FeedbackFeedEvent extends BaseEvent{
        public FeedbackFeedEvent(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }
    }
}
