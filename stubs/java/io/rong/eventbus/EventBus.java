/*
 * Stand-in for the event bus that RongCloud's IM kit bundles (io.rong.eventbus), part of the IM SDK
 * that cannot be had here. It has greenrobot EventBus 2.x's API, so it hands on to the served
 * greenrobot EventBus; only its default instance is its own.
 */
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
