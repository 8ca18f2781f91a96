/*
 * Stand-in for RongCloud's contact notification (io.rong.message.ContactNotificationMessage), part of
 * an IM SDK that cannot be had here: the form in which the server replacement's pushes (join requests
 * and answers, member and team changes) reach the app.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {

    private final String operation;
    private final String sourceUserId;
    private final String targetUserId;
    private final String message;
    private final String extra;

    public ContactNotificationMessage(String operation, String sourceUserId, String targetUserId, String message,
                                      String extra) {
        this.operation = operation;
        this.sourceUserId = sourceUserId;
        this.targetUserId = targetUserId;
        this.message = message;
        this.extra = extra;
    }

    public String getOperation() {
        return operation;
    }

    public String getSourceUserId() {
        return sourceUserId;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }
}
