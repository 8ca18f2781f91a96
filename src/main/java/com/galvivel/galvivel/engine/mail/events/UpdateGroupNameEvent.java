/*
 * Result of renaming a group. The success flag and the toast message both go to BaseEvent's
 * two-argument constructor, so no getter is declared here.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * 修改群组名称的EventBus事件
 */
public class UpdateGroupNameEvent {
    public class ModifyGroup extends BaseEvent{
        public ModifyGroup(boolean isSuccess, String toastStr) {
            super(isSuccess,toastStr);
        }
    }
}
