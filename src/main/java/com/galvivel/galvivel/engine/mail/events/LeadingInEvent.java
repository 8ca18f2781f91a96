/*
 * Carries the result of importing members: a success flag for BaseEvent and a toast message
 * returned by the overriding getter. It is built through a LeadingInEvent instance.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * 导入成员页面的EventBus事件
 */
public class LeadingInEvent {

    public class LeadingInAddMembersEvent extends BaseEvent {

        private String toastStr;

        public LeadingInAddMembersEvent(boolean isSuccess, String toastStr) {
            super(isSuccess);
            this.toastStr = toastStr;
        }

        @Override
        public String getToastStr() {
            return toastStr;
        }
    }
}
