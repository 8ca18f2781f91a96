/*
 * Stand-in for RongCloud's location message (io.rong.message.LocationMessage), part of an IM SDK that
 * cannot be had here: a place, named by its point of interest.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    private final String poi;

    public LocationMessage(String poi) {
        this.poi = poi;
    }

    public String getPoi() {
        return poi;
    }
}
