/*
 * Stand-in for RongCloud's IM kit list item (io.rong.imkit.model.UIConversation), part of an IM SDK
 * that cannot be had here: one row of the conversation list as ConversationListFragment shows it and
 * hands it to the ConversationListBehaviorListener.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

public class UIConversation {

    private final Conversation.ConversationType conversationType;
    private final String conversationTargetId;
    private final String uiConversationTitle;
    private final String messageText;
    private final int unReadMessageCount;
    private final boolean top;

    public UIConversation(Conversation.ConversationType conversationType, String conversationTargetId,
                          String uiConversationTitle, String messageText, int unReadMessageCount, boolean top) {
        this.conversationType = conversationType;
        this.conversationTargetId = conversationTargetId;
        this.uiConversationTitle = uiConversationTitle;
        this.messageText = messageText;
        this.unReadMessageCount = unReadMessageCount;
        this.top = top;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    /** The latest message as text ("" when there is none). */
    public String getMessageText() {
        return messageText;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public boolean isTop() {
        return top;
    }
}
