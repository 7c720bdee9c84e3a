// Stand-in for the webview plugin's reply handler of codec-typed replies (outside code); the stand-in
// messenger carries decoded objects, so it reads replies as ReplyHandler does.
package handlers;

import kotlin.jvm.functions.Function1;

import webviewproxy.ReplyHandler;

public final class CodecReplyHandler extends ReplyHandler {
    public CodecReplyHandler(int kind, Function1 callback) {
        super(kind, callback);
    }
}
