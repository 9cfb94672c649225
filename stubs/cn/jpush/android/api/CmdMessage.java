// Stand-in for the JPush client's CmdMessage: the result of a client command; the app reads none of it.
package cn.jpush.android.api;

public class CmdMessage {
}
