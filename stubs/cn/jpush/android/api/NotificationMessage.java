// Stand-in for the JPush client's NotificationMessage: a notification's title and text.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
