// Stand-in for the record plugin's MediaCodec encoder (outside code). Without a codec, each queued
// chunk o is written to the output as it is, while an input slot r is free; once a stop's semaphore t
// is released the encoder is stopped (u) and later chunks are dropped. Its work runs on handler.
package J0;

import android.os.Handler;

import app.dispatch.DispatchRunnable;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.concurrent.Semaphore;

public final class e_2 implements a_2 {
    public final ArrayDeque<d_2> o = new ArrayDeque<>();
    public int r = -1;
    public boolean u;
    public Semaphore t;
    private final Handler handler;
    private final OutputStream out;

    public e_2(Handler handler, OutputStream out) {
        this.handler = handler;
        this.out = out;
    }

    @Override
    public void c() {
        r = 0;
    }

    @Override
    public void b(byte[] data) {
        handler.post(new DispatchRunnable(this, 2, new d_2(data)));
    }

    @Override
    public void stop() {
        Semaphore done = new Semaphore(0);
        handler.post(new DispatchRunnable(this, 3, done));
        done.acquireUninterruptibly();
        handler.getLooper().quitSafely();
    }

    /** Writes out the queued chunks, then completes a pending stop. */
    public void e() {
        try {
            while (!o.isEmpty()) {
                out.write(o.poll().a);
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        if (t != null) {
            u = true;
            t.release();
            t = null;
        }
    }
}
