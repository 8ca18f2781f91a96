/*
 * Event types for group management: two group-list results and a delete result with a toast
 * message. EventBus delivers by event class, so the two list types, although their fields are
 * identical, reach different handlers. Each is an inner class built through a GroupManagerEvent
 * instance.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;

import java.util.List;

/**
 * 描述：组管理页面的EventBus的事件
 */
public class GroupManagerEvent {

    /**
     * 描述：返回组列表
     */
    public class GroupManagerQueryGroupEvent extends BaseEvent {

        private List<VGroup> groupList;

        public GroupManagerQueryGroupEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }

    /**
     * 返回查询到的组列表
     */
    public class GroupManagerQueryGroupEvenNet extends BaseEvent {
        private List<VGroup> groupList;

        public GroupManagerQueryGroupEvenNet(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }


    /**
     * 描述：删除群组的
     */
    public class GroupManagerDeleteGroupEvent extends BaseEvent {

        private String toastStr;


        public GroupManagerDeleteGroupEvent(boolean isSuccess, String toastStr) {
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
