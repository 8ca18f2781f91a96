/*
 * Stand-in for RongCloud's text message (io.rong.message.TextMessage), part of an IM SDK that cannot
 * be had here: a message of plain text.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

    private final String content;

    public TextMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
