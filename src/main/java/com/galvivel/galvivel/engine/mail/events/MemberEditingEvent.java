/*
 * Carries the group list for the member-editing screen, with a success flag for BaseEvent. The
 * getter has the name VMemberEditQueryGroupEventGetGroupList, and subscribers must call it as
 * written.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;

import java.util.List;

/**
 * 编辑个人界面事件
 *
 */
public class MemberEditingEvent {

    public class VMemberEditQueryGroupEvent extends BaseEvent {

        private List<VGroup> groupList;

        public VMemberEditQueryGroupEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> VMemberEditQueryGroupEventGetGroupList() {
            return groupList;
        }

    }
}
