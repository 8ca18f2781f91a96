/*
 * Defines the events of the team-editing flow: token query, picture upload, name upload and team
 * update results, plus a progress event carrying a double. Most pass only the success flag to
 * BaseEvent; EditTeamUpdateTeamEvent also passes a toast string. All are non-static inner classes,
 * so each needs an EditTeamProfileEvent instance to be created.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * Description: 编辑群组事件
 */

public class EditTeamProfileEvent {
    public class EditTeamQueryQiNiuTokenEvent extends BaseEvent{
        public EditTeamQueryQiNiuTokenEvent(boolean isSuccess){
            super(isSuccess);
        }
    }
    public class EditTeamUploadPicEvent extends BaseEvent{
        public EditTeamUploadPicEvent(boolean isSuccess){
            super(isSuccess);
        }
    }
    public class EditTeamUploadNameEvent extends BaseEvent{
        public EditTeamUploadNameEvent(boolean isSuccess){
            super(isSuccess);
        }
    }
    public class EditTeamProgressEvent extends BaseEvent{
        /**
         * Stored exactly as given; no range is checked, so its scale is whatever the sender uses.
         */
        private double progress;
        public EditTeamProgressEvent(boolean isSuccess,double progress){
            super(isSuccess);
            this.progress=progress;
        }

        public double getProgress() {
            return progress;
        }
    }
    public class EditTeamUpdateTeamEvent extends BaseEvent{
        public EditTeamUpdateTeamEvent(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }
    }
}
