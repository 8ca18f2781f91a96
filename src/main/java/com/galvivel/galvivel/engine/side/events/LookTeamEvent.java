/*
 * Defines the events of the team view screen: a query result carrying a state string and the
 * team's name, intro and icon, plus delete and exit results that carry only a success flag and
 * toast string. Each is a non-static inner class created through a LookTeamEvent instance.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;

public class LookTeamEvent {
    public class LookTeamQueryTeamEvent extends BaseEvent{
        private String state;
        private String teamName;
        private String teamIntro;
        private String teamIcon;
        /**
         * The argument order puts teamIcon before teamIntro, the reverse of the field order, so
         * callers must pass the icon fifth and the intro sixth.
         */
        public LookTeamQueryTeamEvent(boolean isSuccess, String toastStr, String state, String teamName, String teamIcon, String teamIntro) {
            super(isSuccess, toastStr);
            this.state=state;
            this.teamName=teamName;
            this.teamIcon=teamIcon;
            this.teamIntro=teamIntro;
        }

        public String getState() {
            return state;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getTeamIntro() {
            return teamIntro;
        }

        public String getTeamIcon() {
            return teamIcon;
        }
    }
    public class LookTeamDeleteTeamEvent extends BaseEvent{
        public LookTeamDeleteTeamEvent(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }
    }
    public class LookTeamExitTeamEvent extends BaseEvent{
        public LookTeamExitTeamEvent(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }
    }
}
