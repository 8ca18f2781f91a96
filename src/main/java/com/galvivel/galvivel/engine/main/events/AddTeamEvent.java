/*
 * Holds the add-team result event; being non-static, the inner event is created through an
 * AddTeamEvent instance.
 */
package com.galvivel.galvivel.engine.main.events;

import com.galvivel.galvivel.engine.BaseEvent;

public class AddTeamEvent {

    public AddTeamEvent() {}

    // 添加团队
    public class AddTeamAddEvent extends BaseEvent {
        public AddTeamAddEvent(boolean isSuccess, String toastStr) {
            super(isSuccess, toastStr);
        }


    }


}
