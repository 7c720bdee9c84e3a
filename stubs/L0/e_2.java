// Stand-in for the record plugin's record thread (outside code): its config a, events b, pause flag d
// with its gate e, when the pause began g, the source h while recording, and the encoder's output.
package L0;

import android.media.AudioFormat;

import java.io.OutputStream;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public final class e_2 {
    public final AudioFormat a;
    public final A0.j b;
    public final AtomicBoolean d = new AtomicBoolean();
    public final Semaphore e = new Semaphore(0);
    public final AtomicBoolean stopped = new AtomicBoolean();
    public volatile Long g;
    public volatile F0.c_2 h;
    public final OutputStream out;

    public e_2(AudioFormat config, A0.j events, OutputStream out) {
        this.a = config;
        this.b = events;
        this.out = out;
    }

    /** Recording goes on until stopped. */
    public boolean a() {
        return !stopped.get();
    }

    /** Reports that recording has begun. */
    public void b() {
        b.a.postState(F0.e_2.RECORD);
    }

    public RecordFormat c() {
        return new RecordFormat();
    }

    /** Releases the source and stops the encoder, either of which may be missing. */
    public void d(F0.c_2 source, J0.a_2 encoder) {
        if (source != null) source.release();
        if (encoder != null) encoder.stop();
    }
}
