/*
 * Events for the personal info screen: one member record, and the attribute rows parsed from the
 * network. MemberInfoEngine builds both through its single MemberInfoEvent instance.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VMember;

import java.util.List;

/**
 * 查看个人信息界面发出的事件
 *
 */
public class MemberInfoEvent {


    /**
     * 描述：查询好友
     */
    public class VMemberInfoDataEvent extends BaseEvent {
        /**
         * Holds whatever queryHeadMember read from the database, which may be null.
         */
        private VMember member;

        public VMemberInfoDataEvent(boolean isSuccess, VMember member) {
            super(isSuccess);
            this.member = member;
        }

        public VMember getMember() {
            return member;
        }
    }

    /**
     * 描述：返回个人好友信息的
     */
    public class VMemberInfoEvent extends BaseEvent {
        /**
         * Four-string rows from MemberInfoEngine.parseJson on success; null when the network
         * request fails.
         */
        private List<List<String>> proList;

        public VMemberInfoEvent(boolean isSuccess, List<List<String>> proList) {
            super(isSuccess);
            this.proList = proList;
        }

        public List<List<String>> getProList() {
            return proList;
        }
    }

}
