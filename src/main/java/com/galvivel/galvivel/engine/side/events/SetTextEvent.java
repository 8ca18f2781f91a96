/*
 * Defines the settings-screen results for changing the user name and password, both passing a
 * success flag and toast string to BaseEvent; the password event also carries an int state whose
 * values are chosen by the sender.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;

/**
 * Description: 设置界面事件
 */

public class SetTextEvent {
    public class SetTextUpdateUserName extends BaseEvent {
        public SetTextUpdateUserName(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }
    }

    public class SetTextUpdateUserPwd extends BaseEvent {
        private int state;
        public SetTextUpdateUserPwd(boolean isSuccess, String toastStr,int state) {
            super(isSuccess, toastStr);
            this.state=state;
        }

        public int getState() {
            return state;
        }
    }
}
