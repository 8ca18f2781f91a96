/*
 * Events for the mail screen: a discussion result with its id and name, two group lists, the
 * latest member read from the database, and a team. MailQueryGroupEvent and MailQueryGroupDBEvent
 * hold the same field, but as separate classes they reach different EventBus handlers. All are
 * inner classes built through a MailEvent instance, and each passes its success flag to BaseEvent.
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VMember;
import com.galvivel.galvivel.model.mail.VTeam;

import java.util.List;

/**
 * MailActivity中的Engine的发起的事件
 */
public class MailEvent {


    public class MailDiscussionEvent extends BaseEvent {

        /**
         * The id and name are given together at construction; there are no setters.
         */
        private String discussionId;
        private String discussionName;

        public MailDiscussionEvent(boolean isSuccess, String discussionId, String discussionName) {
            super(isSuccess);
            this.discussionId = discussionId;
            this.discussionName = discussionName;
        }

        public String getDiscussionName() {
            return discussionName;
        }

        public String getDiscussionId() {
            return discussionId;
        }
    }

    /**
     * 描述：查询组的Event
     */
    public class MailQueryGroupEvent extends BaseEvent {

        private List<VGroup> groupList;

        public MailQueryGroupEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }

    /**
     * 描述：查询组的Event
     */
    public class MailQueryGroupDBEvent extends BaseEvent {

        /**
         * Same shape as MailQueryGroupEvent; only the class differs, which is what routes it to
         * its own subscriber.
         */
        private List<VGroup> groupList;

        public MailQueryGroupDBEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }

    /**
     * 描述：查询最新的一个人
     */
    public class MailQueryHeadMemberDBEvent extends BaseEvent {

        private VMember member;

        public MailQueryHeadMemberDBEvent(boolean isSuccess, VMember member) {
            super(isSuccess);
            this.member = member;
        }

        public VMember getMember() {
            return member;
        }
    }


    public class MailQueryTeamEvent extends BaseEvent {
        private VTeam team;


        public MailQueryTeamEvent(boolean isSuccess, VTeam team) {
            super(isSuccess);
            this.team = team;
        }

        public VTeam getTeam() {
            return team;
        }
    }
}
