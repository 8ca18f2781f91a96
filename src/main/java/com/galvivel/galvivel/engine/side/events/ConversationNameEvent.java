/*
 * Carries only a success flag and a toast string, both passed to BaseEvent's two-argument
 * constructor; the event holds no other payload.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * Description: 会话群组成员群名改名
 */

public class ConversationNameEvent {
    public class ConversationNameUpdateName extends BaseEvent{
        public ConversationNameUpdateName(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }
    }
}
