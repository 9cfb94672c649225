// Stand-in for the JPush client's JPushMessage: the result of a tag, alias or number operation; the app reads none of it.
package cn.jpush.android.api;

public class JPushMessage {
}
