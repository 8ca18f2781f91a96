/*
 * Stand-in for RongCloud's rich content message (io.rong.message.RichContentMessage), part of an IM
 * SDK that cannot be had here: a title with a text.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {

    private final String title;
    private final String content;

    public RichContentMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
