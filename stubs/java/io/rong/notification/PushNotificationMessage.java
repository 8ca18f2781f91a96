/*
 * Stand-in for RongCloud's push notification (io.rong.notification.PushNotificationMessage), part of
 * an IM SDK that cannot be had here. RongCloud sent it through the phone's push channel while the app
 * was not connected; the replacement has no such channel (messages wait on the relay until the app
 * connects), so it never makes one: the app only names the type.
 */
package io.rong.notification;

public class PushNotificationMessage {
}
