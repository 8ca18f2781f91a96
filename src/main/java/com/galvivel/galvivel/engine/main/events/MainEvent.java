/*
 * Holds the main screen's result events as non-static inner classes, each built through a
 * MainEvent instance and told apart by class on the event bus. They carry a chat token, team lists
 * from the network or from the local database, a looked-up user with the message it was fetched
 * for, all users, and one user's name, icon and id.
 */
package com.galvivel.galvivel.engine.main.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VTeam;
import com.galvivel.galvivel.model.mail.VUser;

import io.rong.imlib.model.Message;

import java.util.List;

public class MainEvent {

    public MainEvent() {}

    // 融云token
    public class MainRongToken extends BaseEvent {
        /**
         * Token delivered with the flag and toast text; kept as given, so a failed fetch may carry
         * whatever the poster passed.
         */
        private String token;

        public String getToken() {
            return token;
        }

        public MainRongToken(boolean isSuccess, String toastStr, String token) {
            super(isSuccess, toastStr);
            this.token = token;
        }
    }

    // 团队列表
    public class MainTeamList extends BaseEvent {
        private List<VTeam> teamList;

        public List<VTeam> getTeamList() {
            return teamList;
        }

        public MainTeamList(boolean isSuccess, List<VTeam> teamList) {
            super(isSuccess);
            this.teamList = teamList;
        }
    }

    // 团队列表(本地DB)
    public class MainTeamListDB extends BaseEvent {
        private List<VTeam> teamList;

        public MainTeamListDB(boolean isSuccess, List<VTeam> teamList) {
            super(isSuccess);
            this.teamList = teamList;
        }

        public List<VTeam> getTeamList() {
            return teamList;
        }
    }

    // 获取联系人
    public class MainQueryUserEvent extends BaseEvent {
        private VUser user;
        /**
         * Carried alongside the user, so the subscriber receives the message and the user data for
         * it in one event.
         */
        private Message message;

        public MainQueryUserEvent(boolean isSuccess, VUser user, Message message) {
            super(isSuccess);
            this.user = user;
            this.message = message;
        }

        public VUser getUser() {
            return user;
        }

        public Message getMessage() {
            return message;
        }
    }

    // 获取所有用户
    public class MainQueryAllUserEvent extends BaseEvent {
        /**
         * List of users handed over as given and returned by reference from getUserList.
         */
        private List<VUser> userList;

        public MainQueryAllUserEvent(boolean isSuccess, List<VUser> userList) {
            super(isSuccess);
            this.userList = userList;
        }

        public List<VUser> getUserList() {
            return userList;
        }
    }

    // 获取联系人
    public class MainGetMessageById extends BaseEvent {
        private String name;
        private String icon;
        private String userId;

        /**
         * This flag-only form leaves name, icon and userId null, so subscribers must check them
         * before use.
         */
        public MainGetMessageById(boolean isSuccess) {
            super(isSuccess);
        }

        public MainGetMessageById(boolean isSuccess, String name, String icon, String userId) {
            super(isSuccess);
            this.name = name;
            this.icon = icon;
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }





}
