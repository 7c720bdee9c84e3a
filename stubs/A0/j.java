// Stand-in for the record plugin's event handler (outside code): h is the sink of recorded bytes, a
// the state stream, and j reports a failure on that stream from the main thread.
package A0;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

import channels.EventChannel;
import channels.EventSink;

public final class j {
    public volatile EventSink h;
    public final EventChannel a;

    public j(EventChannel a) {
        this.a = a;
    }

    public void j(Exception error) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(a, 7, error));
    }
}
