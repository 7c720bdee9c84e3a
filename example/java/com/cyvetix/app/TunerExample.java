// The start example (not a test): plays the host and the Dart side against MainActivity under
// Robolectric. It grants RECORD_AUDIO, feeds the microphone a sine tone of -Dtone Hz (default 110)
// in 2048-sample reads paced with the clock, listens to the events, calls start, setTargetMidi
// (-Dmidi, none by default), getWaveData, isRunning and stop, and prints every reply and event.
// Run: mvn -q -B -Pexample test -Dtone=220 -Dmidi=57
package com.cyvetix.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import channels.*;
import java.time.Duration;
import java.util.Map;
import messaging.EngineMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TunerExample {
    static final String M = "com.example.tuner/native_tuner/methods", E = "com.example.tuner/native_tuner/events";
    final double tone = Double.parseDouble(System.getProperty("tone", "110"));
    volatile int allowed, served, reads;
    long n;
    EngineMessenger m;

    void call(String method, Object args) {
        MainThreadResult r = m.invokeMethod(M, method, args);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(method + (args == null ? "" : " " + args) + " -> " + (r.errorCode != null
                ? "error " + r.errorCode + ": " + r.errorMessage : r.notImplemented ? "not implemented" : r.result));
    }

    @Test
    public void run() throws InterruptedException {
        m = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone: one 2048-sample chunk of the tone per allowed read; other reads return 0.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int len, boolean blocking) {
                reads++;
                if (served >= allowed) return 0;
                for (int i = 0; i < len; i++) b[off + i] = (short) (12000 * Math.sin(2 * Math.PI * tone * n++ / r.getSampleRate()));
                served++;
                return len;
            }
        });
        m.listen(E, new EventSink() {
            public void success(Object event) { System.out.println("event " + event); }
            public void error(String code, String message, Object details) { System.out.println("error event " + code + ": " + message); }
        });
        call("start", null);
        String midi = System.getProperty("midi", "");
        if (!midi.isEmpty()) call("setTargetMidi", Map.of("midi", Integer.parseInt(midi)));
        for (int chunk = 0; chunk < 24; chunk++) {
            ShadowSystemClock.advanceBy(Duration.ofNanos(2048_000_000_000L / 48000));
            allowed++;
            for (int wait = 0; wait < 2000 && served < allowed; wait++) Thread.sleep(1);
            int after = reads;
            for (int wait = 0; wait < 2000 && reads == after; wait++) Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        call("getWaveData", null);
        call("isRunning", null);
        call("stop", null);
        call("isRunning", null);
    }
}
