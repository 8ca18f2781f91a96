/*
 * Defines the result events of the conversation settings screen: a VDiscussion list, a single
 * VDiscussion, a VUser, and a VUser paired with a user id string. Each constructor passes
 * isSuccess to BaseEvent and stores its payload unchanged; all are non-static inner classes built
 * through a ConversationSetEvent instance.
 */
package com.galvivel.galvivel.engine.side.events;

import com.galvivel.galvivel.engine.BaseEvent;
import com.galvivel.galvivel.model.mail.VDiscussion;
import com.galvivel.galvivel.model.mail.VUser;

import java.util.List;

/**
 * Description: 会话设置界面事件
 */

public class ConversationSetEvent {
    public class ConversationSetQueryDiscussListEvent extends BaseEvent{
        private List<VDiscussion> discussionList;
        public ConversationSetQueryDiscussListEvent(boolean isSuccess,List<VDiscussion> discussionList){
            super(isSuccess);
            this.discussionList=discussionList;
        }
        public List<VDiscussion> getDiscussionList(){return discussionList;}
    }
    public class ConversationSetQueryDiscussDBEvent extends BaseEvent{
        private VDiscussion discussion;
        /**
         * The discussionId argument is a full VDiscussion object, not an id; it is stored and
         * returned by getDiscussion unchanged.
         */
        public ConversationSetQueryDiscussDBEvent(boolean isSuccess,VDiscussion discussionId){
            super(isSuccess);
            this.discussion=discussionId;
        }
        public VDiscussion getDiscussion(){return discussion;}
    }
    public class ConversationSetQueryUserEvent extends BaseEvent{
        private VUser user;
        public ConversationSetQueryUserEvent(boolean isSuccess,VUser user){
            super(isSuccess);
            this.user=user;
        }
        public VUser getUser(){return user;}
    }
    public class ConversationSetQueryUserDBEvent extends BaseEvent{
        private VUser user;
        private String userId;
        /**
         * The user id is stored separately from the VUser, so a receiver can still read it through
         * getUserId when user is null.
         */
        public ConversationSetQueryUserDBEvent(boolean isSuccess,VUser user,String userId){
            super(isSuccess);
            this.user=user;
            this.userId=userId;
        }
        public VUser getUser(){return user;}
        public String getUserId(){return userId;}
    }
}
