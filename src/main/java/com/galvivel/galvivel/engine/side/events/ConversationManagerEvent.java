/*
 * Defines the result events of the conversation management screen: a VGroup list, a single VMember
 * and a VMember list, each paired with the success flag sent to BaseEvent. All three are
 * non-static inner classes, so each is created through a ConversationManagerEvent instance.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;

import java.util.List;

/**
 * Description: 会话管理界面事件
 */

public class ConversationManagerEvent {
    public class ConversationManagerQueryGroupListEvent extends BaseEvent{
        private List<VGroup> groupList;
        public ConversationManagerQueryGroupListEvent(boolean isSuccess,List<VGroup> groupList){
            super(isSuccess);
            // The list reference is stored as given, not copied, so later changes the sender makes
            // to that list are seen through getGroupList.
            this.groupList=groupList;
        }
        public List<VGroup> getGroupList(){return groupList;}
    }
    public class ConversationManagerQueryMemberEvent extends BaseEvent{
        private VMember member;
        public ConversationManagerQueryMemberEvent(boolean isSuccess,VMember member){
            super(isSuccess);
            this.member=member;
        }
        public VMember getMember(){return member;}
    }
    /**
     * Like its siblings, this constructor calls super(isSuccess), so the isSuccess
     * argument is passed to BaseEvent.
     */
    public class ConversationManagerQueryMemberListEvent extends BaseEvent{
        private List<VMember> memberList;
        public ConversationManagerQueryMemberListEvent(boolean isSuccess,List<VMember> memberList){
            super(isSuccess);
            this.memberList=memberList;
        }
        public List<VMember> getMemberList(){return memberList;}
    }
}
