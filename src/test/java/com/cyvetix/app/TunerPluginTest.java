/*
 * End-to-end tests of the tuner's method and event channels through MainActivity's messenger under
 * Robolectric. setUp makes the fake microphone count every read and return either a sine of hz at
 * a peak of 12000, or the value of code when that is nonzero. events and errors collect the event
 * channel's output. call drains the main looper and asserts that a reply came. waitFor polls up to
 * 1000 times, 10 ms apart, moving the clock by tick ms each time. tearDown stops capture after
 * every test.
 */
package com.cyvetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;
import android.os.Looper;
import app.dispatch.NativeTuner;
import app.dispatch.TunerPlugin;
import channels.*;
import java.time.Duration;
import java.util.*;
import java.util.function.*;
import messaging.EngineMessenger;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TunerPluginTest {
    static final String M = "com.example.tuner/native_tuner/methods", E = "com.example.tuner/native_tuner/events";
    EngineMessenger m;
    final List<Map<?, ?>> events = new ArrayList<>();
    final List<String> errors = new ArrayList<>();
    /**
     * These values are shared between the thread that reads the fake microphone and the test
     * thread that changes or polls them.
     */
    volatile int code, hz = 110;
    volatile long reads;
    long n;

    @Before
    public void setUp() {
        m = Robolectric.buildActivity(MainActivity.class).setup().get().messenger;
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int len, boolean blocking) {
                reads++;
                if (code != 0) return code;
                for (int i = 0; i < len; i++) b[off + i] = (short) (12000 * Math.sin(2 * Math.PI * hz * n++ / r.getSampleRate()));
                return len;
            }
        });
        m.listen(E, new EventSink() {
            public void success(Object e) { events.add((Map<?, ?>) e); }
            public void error(String c, String message, Object d) { errors.add(c + ": " + message); }
        });
    }

    @After
    public void tearDown() {
        call("stop", null);
    }

    MainThreadResult call(String method, Object args) {
        MainThreadResult r = m.invokeMethod(M, method, args);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.replied);
        return r;
    }

    MainThreadResult start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return call("start", null);
    }

    NativeTuner tuner() {
        return ((TunerPlugin) m.methodHandlers.get(M)).controller;
    }

    void waitFor(BooleanSupplier done, long tick) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(tick));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    void readMore() throws InterruptedException {
        // Waits for 30 more reads without moving the clock, so the capture loop has run again
        // after any change the test just made.
        long r = reads + 30;
        waitFor(() -> reads > r, 0);
    }

    Map<?, ?> await(Predicate<Map<?, ?>> p) throws InterruptedException {
        waitFor(() -> events.stream().anyMatch(p), 200);
        return events.stream().filter(p).findFirst().get();
    }

    Map<?, ?> detected() throws InterruptedException {
        return await(x -> Boolean.TRUE.equals(x.get("detected")));
    }

    @Test
    public void startRepliesSettingsOnceAndAgainWithoutNewRecorder() {
        Object first = start().result;
        // analysisRate 23.4375 equals 48000 / 2048.
        assertEquals(Map.of("sampleRate", 48000, "audioSource", 1, "analysisRate", 23.4375), first);
        AudioRecord recorder = tuner().recorder;
        // A second start returns the same map and keeps the same AudioRecord.
        assertEquals(first, start().result);
        assertSame(recorder, tuner().recorder);
    }

    @Test
    public void startWithoutPermissionIsDenied() {
        // Unlike start(), this call grants no RECORD_AUDIO permission first.
        assertEquals("microphone_permission_denied", call("start", null).errorCode);
        assertFalse(tuner().running);
    }

    @Test
    public void toneGivesReadingsOfItsNote() throws Exception {
        start();
        Map<?, ?> e = detected();
        assertEquals("A", e.get("noteName"));
        assertEquals(45, e.get("midiNote"));
        assertEquals(0, (Double) e.get("cents"), 2);
    }

    @Test
    public void setTargetMidiKeepsOnlyNotes0To127() {
        // The out-of-range values -1 and 128 and a missing midi key each clear the target to null,
        // and preferredSource matches selectedNote in every case.
        Integer[] in = {0, -1, 127, 128, 60, null}, want = {0, null, 127, null, 60, null};
        for (int i = 0; i < in.length; i++) {
            call("setTargetMidi", in[i] == null ? Map.of() : Map.of("midi", in[i]));
            assertEquals(want[i], tuner().pipeline.selectedNote);
            assertEquals(want[i], tuner().preferredSource);
        }
    }

    @Test
    public void farTargetTurnsReadingsOffString() throws Exception {
        start();
        call("setTargetMidi", Map.of("midi", 80));
        // With MIDI 80 as the target, readings of the 110 Hz tone come back offString and not
        // detected.
        assertEquals(false, await(x -> "offString".equals(x.get("rejectReason"))).get("detected"));
    }

    @Test
    public void waveDataListsRecentPitches() throws Exception {
        start();
        detected();
        Map<?, ?> w = (Map<?, ?>) call("getWaveData", null).result;
        List<?> f = (List<?>) w.get("frequencies");
        assertEquals(110, (Double) f.get(0), 1);
        assertEquals(f.size(), ((List<?>) w.get("ages")).size());
        // msPerRow equals 4096 × 1000 / 96000, about 42.67.
        assertEquals(4096e3 / 96000, w.get("msPerRow"));
    }

    @Test
    public void isRunningFollowsStartAndStop() {
        assertEquals(false, call("isRunning", null).result);
        start();
        assertEquals(true, call("isRunning", null).result);
        Thread t = tuner().thread;
        call("stop", null);
        assertEquals(false, call("isRunning", null).result);
        // The capture thread is already dead when stop returns.
        assertFalse(t.isAlive());
    }

    @Test
    public void cancelOfEventsEndsCapture() {
        start();
        Thread t = tuner().thread;
        // Cancelling the event stream ends capture just as stop does, and the thread is already
        // dead when the call returns.
        m.cancel(E);
        assertFalse(tuner().running);
        assertFalse(t.isAlive());
    }

    @Test
    public void deadRecorderReportsCaptureFailure() throws Exception {
        code = AudioRecord.ERROR_DEAD_OBJECT;
        start();
        waitFor(() -> !errors.isEmpty(), 0);
        // ERROR_DEAD_OBJECT (-6) ends capture with exactly one tuner_capture_failed error event.
        assertEquals(List.of("tuner_capture_failed: AudioRecord read failed: -6"), errors);
        assertFalse(tuner().running);
    }

    @Test
    public void otherFailedReadsAreRetried() throws Exception {
        // AudioRecord.ERROR reads are retried: after 30 failed reads, switching to the tone still
        // brings a detection and no error.
        code = AudioRecord.ERROR;
        start();
        readMore();
        code = 0;
        detected();
        assertTrue(errors.isEmpty());
    }

    @Test
    public void undetectedReadingsPassOncePer180Ms() throws Exception {
        // hz 0 gives silence. No event appears before the clock moves, and one appears after 80
        // ms. After 179 ms more none appears, and 1 ms later a second one does, so undetected maps
        // pass at most once per 180 ms.
        hz = 0;
        start();
        readMore();
        assertTrue(events.isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        readMore();
        assertEquals(1, events.size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(179));
        readMore();
        assertEquals(1, events.size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        readMore();
        assertEquals(2, events.size());
        assertEquals("level", events.get(1).get("rejectReason"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // An unknown method name gets notImplemented rather than an error.
        assertTrue(call("tune", null).notImplemented);
    }
}
