/*
 * Groups the result events of the create-team flow as non-static inner classes of one holder, so a
 * poster builds each as holder.new X(...). Subscribers on the event bus tell the steps apart by
 * class. Team creation carries the new team id. The token, picture and name steps carry only a
 * success flag. Progress carries a double, and the phone lookup carries the number that was looked
 * up.
 */
package com.galvivel.galvivel.engine.main.events;

import com.galvivel.galvivel.engine.BaseEvent;

public class CreateTeamEvent {

    public CreateTeamEvent() {
    }

    // 创建团队
    public class CreateTeamAddTeam extends BaseEvent {
        /**
         * Id of the team the server created, read back through getTeamId; it is stored exactly as
         * the poster passed it.
         */
        private String teamId;
        /**
         * toastStr goes to the base event along with the flag, so a subscriber gets the message
         * text and the new id in one event.
         */
        public CreateTeamAddTeam(boolean isSuccess, String toastStr, String teamId) {
            super(isSuccess, toastStr);
            this.teamId = teamId;
        }

        public String getTeamId() {
            return teamId;
        }
    }

    // 获取七牛token
    public class CreateTeamQueryQiNiuTokenEvent extends BaseEvent {
        public CreateTeamQueryQiNiuTokenEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    // 上传团队头像
    public class CreateTeamUploadPicEvent extends BaseEvent {
        public CreateTeamUploadPicEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    // 上传团队头像名称
    public class CreateTeamUploadNameEvent extends BaseEvent {
        public CreateTeamUploadNameEvent(boolean isSuccess) {
            super(isSuccess);
        }
    }

    // 创建团队的进度
    public class CreateTeamProgressEvent extends BaseEvent {
        /**
         * Set once in the constructor and exposed read-only, so a subscriber sees the value as it
         * stood when the event was posted.
         */
        private double progress;

        /**
         * isSuccess is passed to super, so the base class carries the reported state.
         * The progress value is whatever the uploader reports.
         */
        public CreateTeamProgressEvent(boolean isSuccess, double progress) {
            super(isSuccess);
            this.progress = progress;
        }

        public double getProgress() {
            return progress;
        }
    }

    // 查找电话号码
    public class CreateTeamQueryPhoneEvent extends BaseEvent {
        /**
         * The number is returned to the subscriber with the flag and toast text, so the reply
         * names the number it concerns.
         */
        private String phone;

        public CreateTeamQueryPhoneEvent(boolean isSuccess, String toastStr, String phone) {
            super(isSuccess, toastStr);
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }

}
