// Stand-in for JPush's NotificationMessage (not served here): the stand-in SDK shows no notifications, so none is made.
package cn.jpush.android.api;

public class NotificationMessage {
}
