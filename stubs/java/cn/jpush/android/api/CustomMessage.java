// Stand-in for JPush's CustomMessage (not served here): a pass-through message as handed to JPushMessageReceiver.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String message;
    public String extra;
}
