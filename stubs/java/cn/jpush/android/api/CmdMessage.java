// Stand-in for JPush's CmdMessage (not served here): the stand-in SDK runs no commands, so none is made.
package cn.jpush.android.api;

public class CmdMessage {
}
