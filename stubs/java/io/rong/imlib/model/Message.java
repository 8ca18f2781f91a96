/*
 * Stand-in for RongCloud's message model (io.rong.imlib.model.Message): one chat message carried
 * by the IM replacement.
 */
package io.rong.imlib.model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds one message's target, sender, type, content, status and time. Each new instance takes the
 * next id from a process-wide atomic counter, starts as RECEIVED and is stamped with its creation
 * time.
 */
public class Message {

    public enum SentStatus {
        SENDING, SENT, FAILED, RECEIVED
    }

    /** Local numbers, as the SDK numbers the messages it stores. */
    private static final AtomicInteger ids = new AtomicInteger();

    private final int messageId = ids.incrementAndGet();
    private final String targetId;
    private final String senderUserId;
    private Conversation.ConversationType conversationType;
    private MessageContent content;
    private SentStatus sentStatus = SentStatus.RECEIVED;
    private long sentTime = System.currentTimeMillis();

    public Message(String targetId, String senderUserId) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
    }

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content) {
        this(targetId, senderUserId);
        this.conversationType = conversationType;
        this.content = content;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
