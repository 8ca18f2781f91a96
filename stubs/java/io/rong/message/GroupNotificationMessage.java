/*
 * Stand-in for RongCloud's group notification (io.rong.message.GroupNotificationMessage), part of an
 * IM SDK that cannot be had here: a notice about a group, with its operation and text.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class GroupNotificationMessage extends MessageContent {

    private final String operation;
    private final String message;

    public GroupNotificationMessage(String operation, String message) {
        this.operation = operation;
        this.message = message;
    }

    public String getOperation() {
        return operation;
    }

    public String getMessage() {
        return message;
    }
}
