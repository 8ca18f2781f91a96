/*
 * Stand-in for RongCloud's voice message (io.rong.message.VoiceMessage), part of an IM SDK that cannot
 * be had here: a recording, received from another client (this replacement records none).
 */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private final Uri uri;

    public VoiceMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
