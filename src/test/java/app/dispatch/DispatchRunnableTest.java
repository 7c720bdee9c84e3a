/*
 * Robolectric tests that drive DispatchRunnable with different kind numbers against several
 * receivers, plus checks of the platform helpers, the back dispatcher registration and
 * SupplierFactory. Events from the sink collect in got, with each error stored as a list of code,
 * message and details, and written bytes go to out. idle drains the main looper, and until polls a
 * condition up to 500 times 10 ms apart, draining the looper each time, before it asserts the
 * condition.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.content.pm.PackageInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.*;
import android.text.Layout;
import android.view.DisplayCutout;
import android.widget.TextView;
import app.platform.PlatformApiHelpers;
import channels.*;
import com.cyvetix.app.MainActivity;
import java.io.ByteArrayOutputStream;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import unnamed.Variant;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    final List<Object> got = new ArrayList<>();
    final EventSink sink = new EventSink() {
        public void success(Object e) { got.add(e); }
        public void error(String c, String m, Object d) { got.add(List.of(c, m, d)); }
    };
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void until(BooleanSupplier c) {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) { idle(); LockSupport.parkNanos(10_000_000); }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Builds a mono 16 kHz format with the given encoding and wires an EventChannel whose sink is
     * the test's own, so anything sent on that channel lands in got.
     */
    L0.e_2 recorder(int encoding) {
        EventChannel states = new EventChannel(null, "s");
        states.sink = sink;
        AudioFormat f = new AudioFormat.Builder().setSampleRate(16000)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO).setEncoding(encoding).build();
        return new L0.e_2(f, new A0.j(states), out);
    }

    @Test public void encoderQueueAndStop() {
        J0.e_2 enc = new J0.e_2(new Handler(Looper.getMainLooper()), out);
        new DispatchRunnable(enc, 2, new J0.d_2(new byte[] {1})).run();
        Semaphore stop = new Semaphore(0);
        new DispatchRunnable(enc, 3, stop).run();
        // Neither the queued bytes nor the semaphore permit show up yet: the sum stays 0 until
        // enc.c() has run and the main looper is drained.
        assertEquals(0, out.size() + stop.availablePermits());
        enc.c();
        enc.b(new byte[] {2});
        idle();
        // After the drain, the bytes arrive in the order they were queued, {1} then {2}, and the
        // semaphore holds one permit.
        assertArrayEquals(new byte[] {1, 2}, out.toByteArray());
        assertEquals(1, stop.availablePermits());
        new DispatchRunnable(enc, 2, new J0.d_2(new byte[] {3})).run();
        // A kind-2 run after this point adds nothing to out, and the test expects enc.o to be left
        // empty.
        assertEquals(2, out.size());
        assertTrue(enc.o.isEmpty());
    }

    @Test public void recordLoop() throws Exception {
        AtomicBoolean read = new AtomicBoolean();
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int o, int n, boolean blocking) {
                // Only the first read delivers data, the two bytes 4 and 5. Every later read parks
                // for 1 ms and returns 0, so the loop keeps running without new output.
                if (read.getAndSet(true)) { LockSupport.parkNanos(1_000_000); return 0; }
                b[o] = 4; b[o + 1] = 5;
                return 2;
            }
        });
        L0.e_2 rec = recorder(AudioFormat.ENCODING_PCM_16BIT);
        CountDownLatch gate = new CountDownLatch(1);
        Thread t = new Thread(new DispatchRunnable(rec, 4, gate));
        t.start();
        // The test reads rec.h.h only after the latch opens, and it waits up to 10 seconds for
        // that.
        assertTrue(gate.await(10, TimeUnit.SECONDS));
        AudioRecord source = rec.h.h;
        until(() -> out.size() == 2 && got.size() == 1);
        rec.g = 1L;
        rec.d.set(true);
        until(() -> got.size() == 2);
        rec.d.set(false);
        rec.e.release();
        rec.stopped.set(true);
        t.join(10_000);
        idle();
        assertFalse(t.isAlive());
        // got must end as [1, 0], and out must hold only the first read's bytes, because every
        // later read returned 0.
        assertEquals(List.of(1, 0), got);
        assertArrayEquals(new byte[] {4, 5}, out.toByteArray());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, source.getState());
        assertNull(rec.h);
    }

    @Test public void recordFailure() {
        CountDownLatch gate = new CountDownLatch(1);
        // With ENCODING_MP3 the run is expected to fail on the test thread: the latch still
        // reaches zero, and after a drain the first item in got is an error list whose code is
        // "-1" and whose message equals the exception's own message.
        new DispatchRunnable(recorder(AudioFormat.ENCODING_MP3), 4, gate).run();
        assertEquals(0, gate.getCount());
        idle();
        List<?> e = (List<?>) got.get(0);
        assertEquals("-1", e.get(0));
        assertEquals(((Exception) e.get(2)).getMessage(), e.get(1));
    }

    @Test public void sinksGetBytesStateAndError() {
        A0.j events = new A0.j(null);
        EventChannel states = new EventChannel(null, "s");
        byte[] data = {1};
        Exception err = new Exception("boom");
        // Each kind runs twice, and the first round happens before any sink is attached. Only the
        // second round reaches got, which gives exactly one byte array, one state value and one
        // error.
        for (int i = 0; i < 2; i++) {
            new DispatchRunnable(events, 5, data).run();
            new DispatchRunnable(states, 6, F0.e_2.RECORD).run();
            new DispatchRunnable(states, 7, err).run();
            events.h = sink;
            states.sink = sink;
        }
        assertEquals(List.of(data, 1, List.of("-1", "boom", err)), got);
    }

    @Test public void activityRegistersBackDispatcher() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The activity is expected to hand its own OnBackInvokedDispatcher to
        // backDispatcher.invoker.
        assertSame(a.getOnBackInvokedDispatcher(), a.backDispatcher.invoker);
    }

    @Test public void serialExecutor() {
        ArrayDeque<Runnable> q = new ArrayDeque<>();
        // q::add serves as the executor, so tasks run only when the test polls them from q. The
        // test expects one entry in q after two execute calls. Running that entry throws from the
        // first task, and the second task still runs afterwards.
        i.G_2 s = new i.G_2(q::add);
        s.execute(() -> { got.add(1); throw new IllegalStateException(); });
        s.execute(() -> got.add(2));
        assertEquals(1, q.size());
        assertThrows(IllegalStateException.class, q.poll()::run);
        q.poll().run();
        assertEquals(List.of(1, 2), got);
        assertTrue(q.isEmpty());
    }

    @Test public void defaultSetsTypeface() {
        TextView v = new TextView(RuntimeEnvironment.getApplication());
        // Kind -1 on an AppCompatTextHelper is expected to apply the given typeface to its
        // TextView.
        new DispatchRunnable(new androidx.appcompat.widget.AppCompatTextHelper(v), -1, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, v.getTypeface());
    }

    @Test public void platformHelpers() {
        // The insets 1, 2, 3, 4 map to left, top, right and bottom, so each helper must return its
        // own side.
        DisplayCutout c = new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null);
        assertEquals(List.of(1, 2, 3, 4), List.of(PlatformApiHelpers.safeInsetLeft(c),
                PlatformApiHelpers.safeInsetTop(c), PlatformApiHelpers.safeInsetRight(c),
                PlatformApiHelpers.safeInsetBottom(c)));
        assertEquals("9", PlatformApiHelpers.digitStrings(DecimalFormatSymbols.getInstance(Locale.US))[9]);
        PackageInfo p = new PackageInfo();
        p.setLongVersionCode(1L << 33);
        // 1L << 33 lies outside the int range, so this check shows that the full long value comes
        // back.
        assertEquals(1L << 33, PlatformApiHelpers.longVersionCode(p));
        assertEquals(7, PlatformApiHelpers.resId(Icon.createWithResource("p", 7)));
        // A data icon has no resource id, and resId is expected to throw IllegalStateException for
        // it.
        assertThrows(IllegalStateException.class,
                () -> PlatformApiHelpers.resId(Icon.createWithData(new byte[1], 0, 1)));
        androidx.appcompat.widget.AppCompatTextView v = new androidx.appcompat.widget.AppCompatTextView(RuntimeEnvironment.getApplication());
        v.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
        assertEquals(Layout.BREAK_STRATEGY_BALANCED, PlatformApiHelpers.textMetricsParams(v).getBreakStrategy());
    }

    @Test public void supplierKinds() {
        // Kind 0 must match the elapsed-realtime reading, which holds because the simulated clock
        // stands still between the two calls.
        assertEquals(SystemClock.elapsedRealtime(), new SupplierFactory(0).invoke());
        int[] want = {0, 2, 1, 3, 4};
        // Kinds 1 to 5 give Variants numbered 0, 2, 1, 3 and 4, in that order.
        for (int k = 1; k <= 5; k++) assertEquals(want[k - 1], ((Variant) new SupplierFactory(k).invoke()).number);
    }
}
