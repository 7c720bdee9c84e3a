// Stand-in for the Flutter engine's messenger (host, not served). It keeps what each channel name
// has registered on the platform side, and does the Dart side's part: it delivers method calls,
// listens to and cancels event streams, and answers messages through Dart-side handlers.
package messaging;

import channels.EventChannel;
import channels.EventSink;
import channels.MainThreadResult;
import channels.MessageChannel;
import channels.MethodCall;
import channels.MethodCallHandler;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class EngineMessenger implements BinaryMessenger {
    public final Map<String, MethodCallHandler> methodHandlers = new HashMap<>();
    public final Map<String, EventChannel> eventChannels = new HashMap<>();
    public final Map<String, Function1<Object, Object>> dartHandlers = new HashMap<>();

    /**
     * Delivers a method call as the Dart side does. The returned holder gets the reply once the main
     * looper has run the handler's posted reply.
     */
    public MainThreadResult invokeMethod(String channel, String method, Object arguments) {
        MainThreadResult reply = new MainThreadResult(null);
        MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), new MainThreadResult(reply));
        }
        return reply;
    }

    /** Starts listening to an event channel with the Dart side's sink. */
    public void listen(String channel, EventSink sink) {
        eventChannels.get(channel).listen(sink);
    }

    public void cancel(String channel) {
        eventChannels.get(channel).cancel();
    }

    /** Sets the Dart side's handler of a message channel: it maps a message to its reply. */
    public void setDartHandler(String channel, Function1<Object, Object> handler) {
        dartHandlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message, MessageChannel.Reply reply) {
        Function1<Object, Object> handler = dartHandlers.get(channel);
        Object answer = handler == null ? null : handler.invoke(message);
        if (reply != null) {
            reply.reply(answer);
        }
    }
}
