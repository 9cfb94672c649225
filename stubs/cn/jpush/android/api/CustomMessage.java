// Stand-in for the JPush client's CustomMessage: a pass-through (custom) message as it arrives.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;
    public String extra;
}
