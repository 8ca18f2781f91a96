/*
 * Event types for adding a member: the results of group and team queries, the result of the add
 * itself, and a name value. Each extends BaseEvent with a success flag. Each is an inner class, so
 * it must be built through an AddMemberEvent instance, as in addMemberEvent.new
 * AddMemberAddEvent(...).
 */
package com.galvivel.galvivel.engine.mail.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VGroup;
import com.galvivel.galvivel.model.mail.VTeam;

import java.util.List;

/**
 * 描述：AddMemberActivity 添加好友的事件
 */
public class AddMemberEvent {

    /**
     * 描述：查询群组的事件
     */
    public class AddMemberQueryGroupEvent extends BaseEvent {

        private List<VGroup> groupList;


        public AddMemberQueryGroupEvent(boolean isSuccess, List<VGroup> groupList) {
            super(isSuccess);
            this.groupList = groupList;
        }

        public List<VGroup> getGroupList() {
            return groupList;
        }
    }


    /**
     * 查询团队的事件
     */
    public class AddMemberQueryTeamEvent extends BaseEvent {
        private VTeam team;

        public AddMemberQueryTeamEvent(boolean isSuccess,VTeam team) {
            super(isSuccess);
            this.team = team;
        }

        public VTeam getTeam() {
            return team;
        }
    }


    public class AddMemberAddEvent extends BaseEvent {
        private String toastStr;
        /**
         * Stays null when the two-argument constructor is used; only the three-argument form sets
         * it.
         */
        private String userId;

        public AddMemberAddEvent(boolean isSuccess, String toastStr) {
            super(isSuccess);
            this.toastStr = toastStr;
        }

        public AddMemberAddEvent(boolean isSuccess, String toastStr, String userId) {
            super(isSuccess);
            this.toastStr = toastStr;
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Overrides BaseEvent's getter to return the message given at construction.
         */
        @Override
        public String getToastStr() {
            return toastStr;
        }
    }

    public class AddMemberNameEvent extends BaseEvent {
        /**
         * Set only in the constructor; there is no setter.
         */
        private String valueName;

        public AddMemberNameEvent(boolean isSuccess, String valueName) {
            super(isSuccess);
            this.valueName = valueName;
        }

        public String getValueName() {
            return valueName;
        }
    }

}
