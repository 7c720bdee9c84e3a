// Stand-in for the webview plugin's reply handler (outside code): turns the Dart side's reply into a
// CallResult for its callback. A list of one value (or none) is a success, a list of code, message
// and details an error, and no reply at all a channel error.
package webviewproxy;

import channels.MessageChannel;

import java.util.List;

import kotlin.jvm.functions.Function1;

public class ReplyHandler implements MessageChannel.Reply {
    public final int kind;
    public final Function1 callback;

    public ReplyHandler(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void reply(Object reply) {
        CallResult result;
        if (!(reply instanceof List)) {
            result = new CallResult(null, new IllegalStateException("channel-error: Unable to establish connection on channel."));
        } else {
            List<?> list = (List<?>) reply;
            if (list.size() > 1) {
                result = new CallResult(null, new IllegalStateException(list.get(0) + ": " + list.get(1)));
            } else {
                result = new CallResult(list.isEmpty() ? null : list.get(0), null);
            }
        }
        callback.invoke(result);
    }
}
