/*
 * Defines the result events of the conversation-record dialog: one carries a single VUser, the
 * other a VUser list plus a user id string. Both are non-static inner classes, so they can only be
 * built through a ConversationEvent instance, as in outer.new ConversationQueryUserEvent(true,
 * user).
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VUser;

import java.util.List;

/**
 * Description: 会话记录对话框事件
 */

public class ConversationEvent {
    public class ConversationQueryUserEvent extends BaseEvent{
        private VUser user;
        public ConversationQueryUserEvent(boolean isSuccess,VUser user){
            super(isSuccess);
            this.user=user;
        }
        public VUser getUser(){return user;}
    }
    public class ConversationQueryAllUserEvent extends BaseEvent{
        private List<VUser> userList;
        private String userId;
        public ConversationQueryAllUserEvent(boolean isSuccess,List<VUser> userList,String userId){
            super(isSuccess);
            this.userList=userList;
            this.userId=userId;
        }
        public List<VUser> getUserList(){
            return userList;
        }
        public String getUserId(){return userId;}
    }
}
