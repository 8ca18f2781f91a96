/*
 * Defines the events of the personal-information screen, each sending its success flag to
 * BaseEvent. Token query, picture upload, update, delete and add events carry nothing else; the
 * others carry an uploaded name, a progress double, a list of string lists, or a VTeam list. All
 * are non-static inner classes, so each is built through a PersonalEvent instance.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VTeam;

import java.util.List;

/**
 * Description: 个人信息界面事件
 */

public class PersonalEvent {
    public class PersonalQueryQiNiuTokenEvent extends BaseEvent {
        public PersonalQueryQiNiuTokenEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    public class PersonalUploadPicEvent extends BaseEvent {
        public PersonalUploadPicEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    public class PersonalUploadNameEvent extends BaseEvent {
        private String name;

        public PersonalUploadNameEvent(boolean isSuccess, String name) {
            super(isSuccess);
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * This constructor calls super(isSuccess), so isSuccess is passed to BaseEvent.
     */
    public class PersonalProgressEvent extends BaseEvent {
        private double progress;

        public PersonalProgressEvent(boolean isSuccess, double progress) {
            super(isSuccess);
            // No range is enforced on progress; it is kept exactly as the sender computes it.
            this.progress = progress;
        }

        public double getProgress() {
            return progress;
        }
    }

    public class PersonalUpdatePersonalEvent extends BaseEvent {
        public PersonalUpdatePersonalEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    public class PersonalDeletePersonalEvent extends BaseEvent {
        public PersonalDeletePersonalEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    public class PersonalAddPersonalEvent extends BaseEvent {
        public PersonalAddPersonalEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    public class PersonalPersonEvent extends BaseEvent {
        /**
         * Each inner list is a group of strings whose shape is set by the sender, since nothing
         * here checks sizes or contents.
         */
        private List<List<String>> proList;

        public PersonalPersonEvent(boolean isSuccess, List<List<String>> proList) {
            super(isSuccess);
            this.proList = proList;
        }

        public List<List<String>> getProList() {
            return proList;
        }
    }
    /**
     * Has the same shape as PersonalTeamDBEvent, so receivers can tell the two team-list results
     * apart only by the event type.
     */
    public class PersonalTeamListEvent extends BaseEvent{
        private List<VTeam> teamList;
        public PersonalTeamListEvent(boolean isSuccess,List<VTeam> teamList){
            super(isSuccess);
            this.teamList=teamList;
        }
        public List<VTeam> getTeamList(){
            return teamList;
        }
    }
    public class PersonalTeamDBEvent extends BaseEvent{
        private List<VTeam> teamList;
        public PersonalTeamDBEvent(boolean isSuccess,List<VTeam> teamList){
            super(isSuccess);
            this.teamList=teamList;
        }
        public List<VTeam> getTeamList(){
            return teamList;
        }
    }
}
