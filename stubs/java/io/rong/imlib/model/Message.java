/*
 * Stand-in for RongCloud's message model (io.rong.imlib.model.Message): one chat message carried
 * by the IM replacement.
 */
package io.rong.imlib.model;

public class Message {

    private final String targetId;
    private final String senderUserId;

    public Message(String targetId, String senderUserId) {
        this.targetId = targetId;
        this.senderUserId = senderUserId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }
}
