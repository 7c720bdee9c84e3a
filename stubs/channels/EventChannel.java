// Stand-in for the Flutter engine's EventChannel (host, not served). setStreamHandler registers the
// stream handler; sink is the sink of the current listener. The record plugin also uses one as its
// state stream: postState posts a state to that sink on the main thread.
package channels;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

import messaging.EngineMessenger;

public final class EventChannel {
    private final EngineMessenger messenger;
    private final String name;
    private StreamHandler handler;
    public volatile EventSink sink;

    public EventChannel(EngineMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        this.handler = handler;
        messenger.eventChannels.put(name, this);
    }

    public void listen(EventSink sink) {
        this.sink = sink;
        if (handler != null) handler.onListen(sink);
    }

    public void cancel() {
        sink = null;
        if (handler != null) handler.onCancel();
    }

    public void postState(F0.e_2 state) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 6, state));
    }
}
