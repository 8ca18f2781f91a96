/*
 * Holds one event for the conversation category list, which carries a queried VUser and hands the
 * success flag to BaseEvent; as a non-static inner class it needs a ConversationListEvent instance
 * to be created.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VUser;

/**
 * Description: 会话记录分类列表事件
 */

public class ConversationListEvent {
    public class ConversationListQueryUserEvent extends BaseEvent{
        private VUser user;
        public ConversationListQueryUserEvent(boolean isSuccess,VUser user){
            super(isSuccess);
            this.user=user;
        }
        public VUser getUser(){return user;}
    }
}
