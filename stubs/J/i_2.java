// Stand-in for the Flutter engine's EventChannel (host, not served). R registers the stream handler;
// h is the sink of the current listener. The record plugin also uses one as its state stream: Q posts
// a state to that sink on the main thread.
package J;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

public final class i_2 {
    private final d1.b_2 messenger;
    private final String name;
    private m1.h_2 handler;
    public volatile m1.g_2 h;

    public i_2(d1.b_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void R(m1.h_2 handler) {
        this.handler = handler;
        messenger.eventChannels.put(name, this);
    }

    public void listen(m1.g_2 sink) {
        h = sink;
        if (handler != null) handler.w(sink);
    }

    public void cancel() {
        h = null;
        if (handler != null) handler.onCancel();
    }

    public void Q(F0.e_2 state) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(this, 6, state));
    }
}
