/*
 * Tests of TunerPipeline fed directly with synthetic sine blocks, with no microphone involved.
 * setUp builds a TunerPlugin whose event sink records every emitted map, sets a 48 kHz sample rate
 * and makes the ResultCallback that processSamples needs. feed advances the Robolectric clock 200
 * ms per 2048-sample call and then drains the main looper so that posted events reach out. The
 * tests check the sequence of rejectReason values and the pipeline's fields to cover gating,
 * string locking, smoothing and reset.
 */
package com.cyvetix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.dispatch.ResultCallback;
import app.dispatch.TunerPlugin;
import channels.*;
import java.time.Duration;
import java.util.*;
import kotlin.jvm.internal.Ref;
import messaging.EngineMessenger;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TunerPipelineTest {
    /**
     * OFF is A2 lowered by 140 cents, about 101.5 Hz, which sits 40 cents under G#2 (note 44).
     */
    static final double E2 = 82.41, A2 = 110, OFF = 110 * Math.pow(2, -140 / 1200.0);
    TunerPipeline p;
    ResultCallback cb;
    final List<Map> out = new ArrayList<>();
    double phase;

    @Before
    public void setUp() {
        TunerPlugin plugin = new TunerPlugin(RuntimeEnvironment.getApplication(), new EngineMessenger());
        plugin.eventSink = new EventSink() {
            public void success(Object e) { out.add((Map) e); }
            public void error(String c, String m, Object d) {}
        };
        p = plugin.controller.pipeline;
        p.setSampleRate(48000);
        cb = new ResultCallback(plugin.controller, 0, new Ref.LongRef());
    }

    /** Feeds calls of 2048 samples of a sine, 200 ms apart; returns the maps they emitted. */
    List<Map> feed(double f, double amp, int calls) {
        int from = out.size();
        float[] b = new float[2048];
        for (int c = 0; c < calls; c++) {
            // phase is a field, so each block continues the sine exactly where the previous block
            // ended.
            for (int i = 0; i < 2048; i++, phase += 2 * Math.PI * f / 48000) b[i] = (float) (amp * Math.sin(phase));
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            p.processSamples(b, 2048, cb);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The returned list is a view of out, so callers read it before the next feed adds to out.
        return out.subList(from, out.size());
    }

    Map last(double f, double amp, int calls) {
        List<Map> ms = feed(f, amp, calls);
        return ms.get(ms.size() - 1);
    }

    static List<Object> reasons(List<Map> ms) {
        List<Object> r = new ArrayList<>();
        for (Map m : ms) r.add(m.get("rejectReason"));
        return r;
    }

    static void near(double want, Object got, double tol) {
        assertEquals(want, ((Number) got).doubleValue(), tol);
    }

    @Test
    public void locksLowEThroughThePluginSink() {
        List<Map> ms = feed(E2, 0.5, 13);
        // Thirteen calls yield twelve maps: two warmup, two transient and seven hold, then ok once
        // E2 (note 40) locks.
        assertEquals("[warmup, warmup, transient, transient, hold, hold, hold, hold, hold, hold, hold, ok]", reasons(ms).toString());
        Map m = ms.get(11);
        assertEquals(true, m.get("detected"));
        assertEquals(40, m.get("midiNote"));
        assertEquals("E", m.get("noteName"));
        assertEquals(2, m.get("octave"));
        near(0, m.get("cents"), 0.5);
        near(E2, m.get("measuredFrequency"), 0.01);
        // frequency gets a looser tolerance than measuredFrequency.
        near(E2, m.get("frequency"), 0.05);
        assertEquals(false, m.get("stable"));
    }

    @Test
    public void gatesWarmupLevelAndRange() {
        feed(E2, 0.5, 2);
        // Setting currentNote and historyKey by hand after only two calls shows that the third
        // call, still in warmup, clears both of them.
        p.currentNote = 40;
        p.historyKey = 40;
        assertEquals("[warmup]", reasons(feed(E2, 0.5, 1)).toString());
        assertNull(p.currentNote);
        assertNull(p.historyKey);
        feed(E2, 0.5, 10);
        assertEquals(40, (int) p.currentNote);
        // 1500 Hz and 30 Hz are both rejected as range, and the locked note 40 and its history
        // survive them.
        for (double f : new double[] {1500, 30}) assertEquals("range", last(f, 0.5, 3).get("rejectReason"));
        assertEquals(40, (int) p.currentNote);
        assertFalse(p.pitchHistory.isEmpty());
        // Amplitude 0.0025 is rejected as level and clears both the lock and the history. 0.0035
        // is not rejected, so the level gate lies between these two amplitudes.
        assertEquals("level", last(E2, 0.0025, 2).get("rejectReason"));
        assertNull(p.currentNote);
        assertTrue(p.pitchHistory.isEmpty());
        assertNotEquals("level", last(E2, 0.0035, 2).get("rejectReason"));
    }

    @Test
    public void switchesStringsAndKeepsHarmonics() {
        feed(E2, 0.5, 13);
        List<Map> ms = feed(A2, 0.5, 11);
        // Moving from a locked E2 to A2 takes seven holds before note 45 locks, and the history
        // restarts with a single entry.
        assertEquals(7, Collections.frequency(reasons(ms), "hold"));
        assertEquals(45, ms.get(ms.size() - 1).get("midiNote"));
        assertEquals(1, p.pitchHistory.size());
        // 220 Hz is A2's second harmonic: the lock stays on 45 at about 0 cents, no transient
        // appears, and nearestMidiNote reports 57, the note of 220 Hz itself.
        ms = feed(2 * A2, 0.5, 15);
        assertFalse(reasons(ms).contains("transient"));
        Map m = ms.get(ms.size() - 1);
        assertEquals(45, m.get("midiNote"));
        assertEquals(57, m.get("nearestMidiNote"));
        near(0, m.get("cents"), 0.5);
        // E2 raised by 30 cents needs only two holds to switch back to note 40, and it reads +30
        // cents.
        ms = feed(E2 * Math.pow(2, 30 / 1200.0), 0.5, 6);
        assertEquals(2, Collections.frequency(reasons(ms), "hold"));
        m = ms.get(ms.size() - 1);
        assertEquals(40, m.get("midiNote"));
        near(30, m.get("cents"), 0.5);
    }

    @Test
    public void reportsOffStringTones() {
        List<Map> ms = feed(OFF, 0.5, 8);
        // After the usual warmup and transient maps, OFF is reported as offString. guidanceMidi is
        // still null on the second offString map and appears on the third, naming 45 at -140
        // cents, while the nearest note is G#2.
        assertEquals("[warmup, warmup, transient, transient, offString, offString, offString]", reasons(ms).toString());
        assertNull(ms.get(5).get("guidanceMidi"));
        Map m = ms.get(6);
        assertEquals(false, m.get("detected"));
        assertEquals(45, m.get("guidanceMidi"));
        near(-140, m.get("guidanceCents"), 0.5);
        assertEquals(44, m.get("nearestMidiNote"));
        assertEquals("G#", m.get("nearestNoteName"));
        assertEquals(2, m.get("nearestOctave"));
        // With selectedNote 45, a tone 90 cents sharp is still read against 45, while 110 cents
        // sharp becomes offString with no guidance.
        p.selectedNote = 45;
        m = last(A2 * Math.pow(2, 90 / 1200.0), 0.5, 5);
        assertEquals(45, m.get("midiNote"));
        near(90, m.get("cents"), 0.5);
        m = last(A2 * Math.pow(2, 110 / 1200.0), 0.5, 2);
        assertEquals("offString", m.get("rejectReason"));
        assertNull(m.get("guidanceMidi"));
        // 216 Hz, about -32 cents from 2 × 110 Hz, locks note 45. 432 Hz, the same -32 cents from
        // 4 × 110 Hz, is reported as offString.
        assertEquals(45, last(216, 0.5, 5).get("midiNote"));
        assertEquals("offString", last(432, 0.5, 2).get("rejectReason"));
    }

    @Test
    public void smoothsCentsAndKeepsThePlot() {
        double sharp = A2 * Math.pow(2, 20 / 1200.0);
        feed(A2, 0.005, 13);
        feed(A2, 0.02, 6);
        assertTrue(p.pitchHistory.size() >= 6);
        // sharp is A2 raised by 20 cents. The first pair of calls at that pitch already shows it
        // in measuredFrequency, but cents still reads 0 and stable is true. The next pair reads 20
        // cents and is not stable, and the pair after that is stable again.
        Map m = last(sharp, 0.02, 2);
        near(sharp, m.get("measuredFrequency"), 0.01);
        near(0, m.get("cents"), 0.5);
        assertEquals(true, m.get("stable"));
        m = last(sharp, 0.02, 2);
        near(20, m.get("cents"), 0.5);
        assertEquals(false, m.get("stable"));
        assertEquals(true, last(sharp, 0.02, 2).get("stable"));
        feed(sharp, 0.02, 100);
        // The history caps at 100 entries.
        assertEquals(100, p.pitchHistory.size());
        // A jump to amplitude 0.5 cuts the history to at most two entries, and after that it grows
        // by one entry per call.
        feed(sharp, 0.5, 2);
        int n = p.pitchHistory.size();
        assertTrue(n <= 2);
        feed(sharp, 0.5, 2);
        assertEquals(n + 2, p.pitchHistory.size());
    }

    @Test
    public void resetClearsAllButSelectionAndTrackers() {
        feed(E2, 0.5, 13);
        feed(OFF, 0.5, 7);
        feed(A2, 0.5, 5);
        assertNotNull(p.currentNote);
        assertNotNull(p.pendingNote);
        assertNotNull(p.offString);
        p.selectedNote = 50;
        p.reset();
        // reset returns every tracking field to null, 0, 0.0, -120.0 or an empty list.
        assertEquals("[null, null, null, null, null, null, 0, 0, 0, 0, 0.0, -120.0, [], [], []]", Arrays.asList(p.currentNote, p.pendingNote,
                p.lastFrequency, p.lastNote, p.offString, p.historyKey, p.pendingCount, p.stableCount, p.offStringCount, p.pendingSince,
                p.centsRef, p.lastLevelDb, p.centsHistory, p.frequencyHistory, p.pitchHistory).toString());
        // With selectedNote still 50 after the reset, the next three calls show no warmup and end
        // in offString.
        assertEquals("[transient, transient, offString]", reasons(feed(A2, 0.5, 3)).toString());
    }
    @Test
    public void setSampleRateWaitsForTheCallInProgress() throws Exception {
        float[] b = new float[4096];
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        Thread audio = new Thread(() -> p.processSamples(b, 4096, cb));
        Thread rate = new Thread(() -> p.setSampleRate(44100));
        // The main queue's monitor holds the audio thread inside its first post, mid-call.
        synchronized (Looper.getMainLooper().getQueue()) {
            audio.start();
            while (audio.getState() != Thread.State.BLOCKED) Thread.sleep(1);
            rate.start();
            rate.join(300);
            // The rate thread is still waiting 300 ms later, so setSampleRate cannot complete
            // while processSamples is mid-call. Once the monitor is released, both threads finish,
            // the rate is 44100 and trackers holds two entries.
            assertTrue(rate.isAlive());
        }
        audio.join(5000);
        rate.join(5000);
        assertEquals(44100, p.sampleRate, 0);
        assertEquals(2, p.trackers.size());
    }
}
