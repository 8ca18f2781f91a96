/*
 * Events for the history manager screen: a group query result, a history query result and a tip
 * message. The last two call no BaseEvent constructor explicitly, so BaseEvent's no-argument
 * constructor sets their base state. All three are inner classes created through a
 * HistoryManagerEvent instance.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：HistoryManagerActivity 页面使用的EventBus的消息
 */
public class HistoryManagerEvent{


    /**
     * 描述：查询群组的Event
     */
    public class CheckQueryGroupEvent extends  BaseEvent{

        private List<VGroup> groupList;

        public CheckQueryGroupEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }

    /**
     * 描述：查询历史记录的Event
     */
    public class CheckQueryHistoryEvent extends  BaseEvent{

        /**
         * Declared as ArrayList rather than List, so the poster must supply that concrete type.
         */
        private ArrayList<VHistory> historyArrayList;

        public CheckQueryHistoryEvent(ArrayList<VHistory> historyArrayList) {
            this.historyArrayList = historyArrayList;
        }

        public ArrayList<VHistory> getHistoryArrayList() {
            return historyArrayList;
        }
    }


    public class ShowTipsEvent extends BaseEvent{
        private String value;

        public ShowTipsEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

}
