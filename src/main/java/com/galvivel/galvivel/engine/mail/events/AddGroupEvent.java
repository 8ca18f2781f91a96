/*
 * Holds the event for the result of creating a group: a success flag passed to BaseEvent and a
 * toast message. It is built through an AddGroupEvent instance.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * 创建群组页面EventBus事件
 *
 */
public class AddGroupEvent {


    /**
     * 描述：创建群组 监听创建群组事件
     */
    public class AddGroupAddEvent extends BaseEvent{

        private String toastStr;

        public AddGroupAddEvent(boolean isSuccess, String toastStr) {
            super(isSuccess);
            this.toastStr = toastStr;
        }

        /**
         * Overrides BaseEvent's getter to return the message given here.
         */
        @Override
        public String getToastStr() {
            return toastStr;
        }
    }
}
