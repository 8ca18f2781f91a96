/*
 * A mutable search result that PartSearchEngine fills field by field and then posts. It does not
 * extend BaseEvent, so it holds its own success flag, the member list and a hint message.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.model.mail.VMember;

import java.util.List;

/**
 * 团队内搜索界面EventBus事件
 */
public class PartSearchEvent {

    public class PartSearch{

        private boolean isSuccess;
        private List<VMember> memberList;
        private String hintStr;

        /**
         * PartSearchEngine uses this constructor and then the setters; any field left unset stays
         * false or null.
         */
        public PartSearch() {
        }

        public PartSearch(boolean isSuccess, List<VMember> memberList) {
            this.isSuccess = isSuccess;
            this.memberList = memberList;
        }

        public boolean isSuccess() {
            return isSuccess;
        }

        /**
         * The name is spelled geMemberList, and callers must use it as written. Returns null after
         * any failure.
         */
        public List<VMember> geMemberList(){
            return memberList;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public void setMemberList(List<VMember> memberList) {
            this.memberList = memberList;
        }

        public String getHintStr() {
            return hintStr;
        }

        /**
         * PartSearchEngine sets this only when the result is empty.
         */
        public void setHintStr(String hintStr) {
            this.hintStr = hintStr;
        }
    }
}
