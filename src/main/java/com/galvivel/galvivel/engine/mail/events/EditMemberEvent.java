/*
 * Event types for the edit-member screen: profile rows, one member, the group list, and the
 * results of updating and deleting a member. EditMemberProfileEvent, EditMemberUpdateMemberEvent
 * and EditMemberDelMemberEvent do not extend BaseEvent. The update and delete events hold their
 * own success flag and toast text. All are inner classes, so they are created through an
 * EditMemberEvent instance.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;

import java.util.List;

/**
 * 描述：编辑好友页面的EventBus事件
 */
public class EditMemberEvent {
    /**
     * 描述：查询好友资料的接口
     */
    public class EditMemberProfileEvent {
        /**
         * Each inner list is one row; the shape of a row is set by whoever posts the event.
         */
        private List<List<String>> list;

        public EditMemberProfileEvent(List<List<String>> list) {
            this.list = list;
        }

        public List<List<String>> getList() {
            return list;
        }
    }

    /**
     * 描述：查询好友
     */
    public class EditMemberMemberDataEvent extends BaseEvent {
        private VMember member;

        public EditMemberMemberDataEvent(boolean isSuccess, VMember member) {
            super(isSuccess);
            this.member = member;
        }

        public VMember getMember() {
            return member;
        }
    }
    /**
     * 描述：查询群组的Event
     */
    public class EditMemberGroupEvent extends BaseEvent {
        private List<VGroup> groupList;

        public EditMemberGroupEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }

    /**
     * 描述：更新好友资料
     */
    public class EditMemberUpdateMemberEvent {
        /**
         * Kept here because this class does not extend BaseEvent.
         */
        private boolean isSuccess;
        private String toastStr;

        public EditMemberUpdateMemberEvent(boolean isSuccess, String toastStr) {
            this.isSuccess = isSuccess;
            this.toastStr = toastStr;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getToastStr() {
            return toastStr;
        }
    }

    /**
     * 描述：删除好友
     */
    public class EditMemberDelMemberEvent {
        private boolean isSuccess;
        private String toastStr;
        /**
         * Passed through as given; this class does not interpret its values.
         */
        private int type;

        public EditMemberDelMemberEvent(boolean isSuccess, String toastStr, int type) {
            this.isSuccess = isSuccess;
            this.toastStr = toastStr;
            this.type = type;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        public String getToastStr() {
            return toastStr;
        }

        public int getType() {
            return type;
        }
    }
}
