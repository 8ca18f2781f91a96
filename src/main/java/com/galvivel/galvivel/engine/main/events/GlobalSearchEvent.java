/*
 * Carries a global search result: the inner event hands its search flag and hint text to the base
 * event and keeps the matching VMember list for subscribers, who create it through a
 * GlobalSearchEvent instance.
 */
package com.galvivel.galvivel.engine.main.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VMember;

import java.util.List;

public class GlobalSearchEvent {

    public GlobalSearchEvent() {}

    //全局搜索
    public class GlobalSearchSearchEvent extends BaseEvent {
        private List<VMember> memberList;
        public GlobalSearchSearchEvent(boolean isSearch, String hintStr, List<VMember> memberList) {
            super(isSearch, hintStr);
            this.memberList = memberList;
        }

        public List<VMember> getMemberList() {
            return memberList;
        }
    }











}
