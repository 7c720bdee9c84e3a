/*
 * Turns blocks of audio samples into tuner readings. Two native trackers, the second starting half
 * a frame later, each analyse 4096-sample frames. Each finished frame is gated on warm-up, level
 * and range, checked for continuity with earlier frames, and mapped to either a chosen note or the
 * nearest standard string, with hysteresis before changing strings. It is then smoothed by a
 * median of recent cents and reported through the callback. setSampleRate must run before
 * processSamples yields anything; it rebuilds the trackers and clears all tracking state through
 * reset. Both trackers' frames feed the same note, pending and history fields, with the first
 * tracker's frames in a call handled before the second's.
 */
package com.cyvetix.app;

import app.dispatch.ResultCallback;
import app.dispatch.SampleWindow;
import app.dispatch.SupplierFactory;
import app.dispatch.SteadyAction;
import app.dispatch.SteadySignal;
import app.dispatch.SteadyTrack;
import app.dispatch.TunerReading;
import app.dispatch.WavePoint;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import pitch.PitchMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class TunerPipeline {
    /**
     * Candidate strings for automatic mode as note numbers; the naming arithmetic below (key % 12
     * into NOTE_NAMES, octave key / 12 - 1) reads them as E2, A2, D3, G3, B3, E4. Order matters,
     * because the nearest-string searches keep the earlier entry on a tie.
     */
    public static final int[] STANDARD_TUNING = {40, 45, 50, 55, 59, 64};
    public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * When non-null, every stable frame is measured against this note alone and automatic string
     * selection is bypassed.
     */
    public Integer selectedNote;
    /**
     * String locked in automatic mode; it changes only after a pending candidate wins enough
     * consecutive frames.
     */
    public Integer currentNote;
    /**
     * Candidate that differs from currentNote and how many consecutive frames chose it;
     * pendingSince is written only when a switch commits, and is zeroed whenever the lock is
     * cleared.
     */
    public Integer pendingNote;
    public int pendingCount;
    public long pendingSince;
    /**
     * Last cents offset measured on the locked note; it shifts the expected fundamental in the
     * harmonic check, so a string that is already off pitch still matches its own lock.
     */
    public double centsRef;
    /**
     * Raw frequency of the previous gated-in frame, and how many consecutive frames stayed
     * continuous with each other.
     */
    public Double lastFrequency;
    public int stableCount;
    /**
     * Note whose cents fill centsHistory; a different key empties that window.
     */
    public Integer lastNote;
    public Integer offString;
    public int offStringCount;
    /**
     * Note the pitchHistory trace belongs to.
     */
    public Integer historyKey;
    /**
     * Native tracker handles with their fill and skip counters; they are destroyed only in
     * setSampleRate.
     */
    public final ArrayList<SampleWindow> trackers;
    public double sampleRate;
    /**
     * centsHistory holds the last 5 cents values for the median, frequencyHistory the last 3
     * medians, and pitchHistory up to 100 trace points.
     */
    public final ArrayDeque<Double> centsHistory;
    public final ArrayDeque<Double> frequencyHistory;
    public final ArrayDeque<WavePoint> pitchHistory;
    public double lastLevelDb;
    public final Object lock;
    public final SupplierFactory clock;

    public TunerPipeline() {
        super();
        // Loads the native library before any native method below can be called; if the library is
        // missing, construction fails.
        System.loadLibrary("pitch_tracker");
        ArrayList<SampleWindow> arrayList = new ArrayList<>();
        this.trackers = arrayList;
        // This default only feeds getUpdateRate; no trackers exist until setSampleRate is called.
        this.sampleRate = 48000.0f;
        this.centsHistory = new ArrayDeque<>();
        this.frequencyHistory = new ArrayDeque<>();
        this.pitchHistory = new ArrayDeque<>();
        this.lastLevelDb = -120.0f;
        this.lock = new Object();
        this.clock = new SupplierFactory(0);
    }

    public final synchronized void setSampleRate(double rate) {
        synchronized (lock) {
            this.sampleRate = rate;
            int count = trackers.size();
            for (int index = 0; index < count; index++) {
                // Every old native tracker is freed before the list is cleared, so the replaced
                // handles are neither leaked nor reused.
                nativeDestroy(trackers.get(index).pointer);
            }
            trackers.clear();
            for (int i = 0; i < 2; i++) {
                // The rate is truncated to int here; the 4096 passed in matches the frame length
                // that processSamples fills.
                long trackerPtr = nativeCreateTracker((int) rate, 4096, 20);
                // The second tracker starts half a frame later so the frames overlap.
                trackers.add(new SampleWindow(trackerPtr, i * 2048));
            }
            // Note and history state built from the old trackers and rate is dropped as well.
            reset();
        }
    }

    public final synchronized void processSamples(float[] samples, int sampleCount, ResultCallback onReading) {
        // Until setSampleRate has run there are no trackers and incoming samples are dropped. Both
        // methods are synchronized, so a rate change waits until no tracker is in use.
        if (trackers.isEmpty()) return;

        int count = trackers.size();
        for (int index = 0; index < count; index++) {
            SampleWindow window = trackers.get(index);
            int inputPos = 0;
            while (inputPos < sampleCount) {
                // The skip offset is consumed before any analysis. For example, the second tracker
                // (skip 2048) given 1024-sample blocks discards all of the first block and all of
                // the second, and only starts its first frame with the third.
                if (window.skip > 0) {
                    int skip = Math.min(window.skip, sampleCount - inputPos);
                    window.skip -= skip;
                    inputPos += skip;
                    continue;
                }

                // Only as many samples as complete the current frame are fed, so a block that
                // crosses a frame boundary is split and the rest goes to the next frame in this
                // same loop.
                int need = Math.min(4096 - window.filled, sampleCount - inputPos);
                nativeAnalyze(window.pointer, samples, inputPos, need);
                window.filled += need;
                inputPos += need;

                if (window.filled == 4096) {
                    window.filled = 0;
                    float[] features = nativeGetResults(window.pointer);
                    double frequency = features[1];
                    double rmsLevel = features[0];
                    long now = ((Number) clock.invoke()).longValue();
                    // RMS is floored at 1e-12 so silence gives a finite level. For example, RMS
                    // 0.01 gives 20·log10 = -40, then (-40 - 6.28) / 0.7675 ≈ -60.3 dB.
                    double levelDb = (Math.log10(Math.max(rmsLevel, 1e-12)) * 20.0 - 6.28) / 0.7675;

                    String gateReason = null;
                    // The gates are tested in this order, so an exact 100.0 reading counts as
                    // warm-up even at low level, and low level wins over an out-of-range
                    // frequency.
                    if (frequency == 100.0) {
                        gateReason = "warmup";
                    } else if (rmsLevel < 0.002) {
                        gateReason = "level";
                    } else if (frequency < 41.0 || frequency > 1000.0) {
                        gateReason = "range";
                    }

                    if (gateReason != null) {
                        // Silence or warm-up drops the lock and pending state so the next note
                        // starts fresh, while an out-of-range frame keeps them. Neither case
                        // touches lastFrequency or stableCount.
                        if (gateReason.equals("level") || gateReason.equals("warmup")) {
                            synchronized (lock) {
                                currentNote = null;
                                pendingNote = null;
                                pendingCount = 0;
                                pendingSince = 0;
                                offString = null;
                                offStringCount = 0;
                                pitchHistory.clear();
                                historyKey = null;
                            }
                        }
                        // After a status-only reading, processing continues with the rest of this
                        // block for the same tracker.
                        onReading.invoke(makeStatus(gateReason, levelDb, now));
                        continue;
                    }

                    if (lastFrequency != null) {
                        // Frames are continuous if they are within 120 cents, or within 0.08
                        // octave of a whole number of octaves apart. For example, 82 Hz followed
                        // by 164 Hz is exactly one octave, so an octave jump in detection does not
                        // reset stability.
                        double centsDiff = Math.abs(PitchMath.centsBetween(frequency, lastFrequency));
                        double octaves = Math.log(frequency / lastFrequency) / Math.log(2.0);
                        boolean isOcta = Math.abs(octaves - Math.rint(octaves)) < 0.08;

                        if (centsDiff <= 120.0 || isOcta) {
                            stableCount += 1;
                        } else {
                            stableCount = 1;
                        }
                    } else {
                        stableCount = 1;
                    }

                    lastFrequency = frequency;

                    // A new pitch reports transient on its first two frames; the third continuous
                    // frame is the first to reach note selection.
                    if (stableCount < 3) {
                        onReading.invoke(makeStatus("transient", levelDb, now));
                        continue;
                    }

                    SteadyAction action;
                    // With a chosen note, being more than 100 cents off (or beyond 1200 cents by
                    // the second measure) abandons tracking and clears the automatic lock.
                    // Otherwise the frame is tracked against that note with no hysteresis.
                    if (selectedNote != null) {
                        double cents = PitchMath.centsFromNote(frequency, selectedNote);
                        double centsDiff = PitchMath.centsBetween(frequency, PitchMath.noteFrequency(selectedNote));
                        if (Math.abs(cents) > 100.0 || Math.abs(centsDiff) > 1200.0) {
                            currentNote = null;
                            pendingNote = null;
                            pendingCount = 0;
                            pendingSince = 0;
                            action = SteadySignal.SWITCH;
                        } else {
                            int locked = selectedNote;
                            action = new SteadyTrack(cents, locked);
                        }
                    } else {
                        Integer candidate = currentNote;
                        boolean matchedHarmonic = false;
                        if (candidate != null) {
                            // If the frame is within 25 cents of the 1st to 4th multiple of the
                            // locked string's shifted fundamental, the lock is kept. Overtones
                            // therefore do not start a string change, and their cents are still
                            // taken against the locked note itself.
                            double expectedBase = Math.pow(2.0, centsRef / 1200.0) * PitchMath.noteFrequency(candidate);
                            for (int multi = 1; multi < 5; multi++) {
                                if (Math.abs(PitchMath.centsBetween(frequency, multi * expectedBase)) <= 25.0) {
                                    matchedHarmonic = true;
                                    break;
                                }
                            }
                        }
                        if (matchedHarmonic) {
                            double cents = PitchMath.centsFromNote(frequency, candidate);
                            action = new SteadyTrack(cents, candidate);
                        } else {
                            Integer lowest = null;
                            double minError = Double.MAX_VALUE;
                            // A later string must beat the current best by more than 0.01 cents,
                            // so near-ties keep the lower string. A frame more than 100 cents from
                            // every string gets no candidate and goes to off-string handling.
                            for (int key : TunerPipeline.STANDARD_TUNING) {
                                double deviation = Math.abs(PitchMath.centsBetween(frequency, PitchMath.noteFrequency(key)));
                                if (deviation < minError - 0.01) {
                                    lowest = key;
                                    minError = deviation;
                                }
                            }
                            if (!(minError <= 100.0)) {
                                lowest = null;
                            }

                            if (lowest != null) {
                                int bestNote = lowest;
                                boolean hold = false;
                                // A new candidate holds output until it has won enough consecutive
                                // frames: 8 if (now - pendingSince) / 1000 is below 3.0, otherwise
                                // 3. With threshold 8, the first frame sets the count to 1, frames
                                // 2–7 hold, and the 8th commits the switch and restamps
                                // pendingSince.
                                if (candidate == null || bestNote != candidate) {
                                    if (pendingNote == null || bestNote != pendingNote) {
                                        pendingNote = lowest;
                                        pendingCount = 1;
                                        hold = true;
                                    } else {
                                        pendingCount += 1;
                                        long sinceMs = now - pendingSince;
                                        double sinceSecs = (double) sinceMs / 1000.0;
                                        int threshold = (sinceSecs < 3.0) ? 8 : 3;
                                        if (pendingCount < threshold) {
                                            hold = true;
                                        } else {
                                            currentNote = lowest;
                                            pendingSince = now;
                                            pendingNote = null;
                                            pendingCount = 0;
                                        }
                                    }
                                } else {
                                    // The frame agrees with the locked string, so any half-built
                                    // switch is abandoned.
                                    pendingNote = null;
                                    pendingCount = 0;
                                }
                                if (hold) {
                                    action = SteadySignal.HOLD;
                                } else {
                                    int locked = currentNote != null ? currentNote : bestNote;
                                    double cents = PitchMath.centsFromNote(frequency, locked);
                                    action = new SteadyTrack(cents, locked);
                                }
                            } else {
                                action = SteadySignal.SWITCH;
                            }
                        }
                    }

                    if (action.equals(SteadySignal.HOLD)) {
                        onReading.invoke(makeStatus("hold", levelDb, now));
                        continue;
                    }

                    // Nothing fits. In automatic mode the nearest string is searched again without
                    // the 100-cent limit, keeping the signed deviation so the reading shows the
                    // direction of the offset.
                    if (action.equals(SteadySignal.SWITCH)) {
                        pendingNote = null;
                        pendingCount = 0;

                        if (selectedNote == null) {
                            Integer bestNote = null;
                            double minError = 0.0;
                            for (int key : TunerPipeline.STANDARD_TUNING) {
                                double deviation = PitchMath.centsBetween(frequency, PitchMath.noteFrequency(key));
                                if (bestNote == null || Math.abs(deviation) < Math.abs(minError)) {
                                    minError = deviation;
                                    bestNote = key;
                                }
                            }

                            // Within an octave of a string, three consecutive frames nearest the
                            // same string are needed for a full off-string reading. Fewer frames,
                            // or a chosen note, give the status-only reading below.
                            if (bestNote != null && Math.abs(minError) <= 1200.0) {
                                if (offString == null || bestNote.intValue() != offString.intValue()) {
                                    offString = bestNote;
                                    offStringCount = 1;
                                } else {
                                    offStringCount += 1;
                                }

                                if (offStringCount >= 3) {
                                    synchronized (lock) {
                                        // The trace restarts when the string changes, or when the
                                        // level rises by more than 10 dB to above -45 dB, so a
                                        // fresh pluck of the same string starts a new trace.
                                        boolean suddenJump = levelDb > lastLevelDb + 10 && levelDb > -45.0;
                                        if (historyKey == null || bestNote.intValue() != historyKey.intValue() || suddenJump) {
                                            pitchHistory.clear();
                                            historyKey = bestNote;
                                        }
                                        lastLevelDb = levelDb;
                                        pitchHistory.addLast(new WavePoint(frequency, now));
                                        while (pitchHistory.size() > 100) {
                                            pitchHistory.removeFirst();
                                        }
                                    }

                                    // Gives the nearest note number on a scale where 440 Hz is 69.
                                    // For example, 110 Hz gives 69 - 24 = 45, named A in octave 2.
                                    // The double modulo keeps the name index non-negative.
                                    double rows = Math.log(frequency / 440.0) / Math.log(2.0) * 12.0 + 69.0;
                                    int closest = (int) Math.floor(rows + 0.5);
                                    String noteName = TunerPipeline.NOTE_NAMES[(closest % 12 + 12) % 12];
                                    int octave = closest / 12 - 1;

                                    // Maps -60 dB to 0 and -30 dB to 1, clamped; for example, -45
                                    // dB gives 0.5.
                                    double normalized = (levelDb - -60.0) / 30.0;
                                    double levelFraction = Math.min(1.0, Math.max(0.0, normalized));

                                    double updateRate = getUpdateRate();
                                    // This reading is marked not valid and has no tracked note or
                                    // cents, but it carries the raw frequency and the nearest
                                    // string with its signed offset.
                                    onReading.invoke(new TunerReading(false, null, frequency, null, null, null, closest, noteName, octave, null, bestNote, minError, levelFraction, levelDb, false, "offString", updateRate));
                                    continue;
                                }
                            }
                        }

                        onReading.invoke(makeStatus("offString", levelDb, now));
                        continue;
                    }

                    // Once HOLD and SWITCH are handled, only a SteadyTrack can remain.
                    if (!(action instanceof SteadyTrack)) {
                        throw new NoWhenBranchMatchedException();
                    }

                    int key = ((SteadyTrack) action).key;
                    double cents = ((SteadyTrack) action).cents;
                    offString = null;
                    offStringCount = 0;

                    // Only the automatic lock's own offset feeds the harmonic check; in
                    // chosen-note mode centsRef changes only when that note equals currentNote.
                    if (currentNote != null && key == currentNote) {
                        centsRef = cents;
                    }

                    // Cents measured against a different note are not comparable, so the median
                    // window restarts when the note changes.
                    if (lastNote == null || lastNote != key) {
                        centsHistory.clear();
                        lastNote = key;
                    }

                    centsHistory.addLast(cents);
                    while (centsHistory.size() > 5) {
                        centsHistory.removeFirst();
                    }

                    // Sorted copy of the recent cents values, used to take the median.
                    List medians;
                    if (centsHistory.size() <= 1) {
                        medians = CollectionsKt.toList(centsHistory);
                    } else {
                        Comparable[] sorted = centsHistory.toArray(new Comparable[0]);
                        if (sorted.length > 1) {
                            Arrays.sort(sorted);
                        }
                        medians = ArraysKt.asList(sorted);
                    }
                    // Index size / 2 picks the middle of an odd window and the upper middle of an
                    // even one; for example, sorted [-1, 2, 3, 10] gives index 2, value 3.
                    int mid = centsHistory.size() / 2;
                    double centsMedian = ((Number) medians.get(mid)).doubleValue();
                    // The frequency is rebuilt from the note and the median cents, so a single
                    // outlier frame does not move it.
                    double smoothedFreq = Math.pow(2.0, centsMedian / 1200.0) * PitchMath.noteFrequency(key);

                    synchronized (lock) {
                        // Same restart rule as the off-string trace, but the point stored here is
                        // the smoothed frequency.
                        boolean suddenRise = levelDb > lastLevelDb + 10 && levelDb > -45.0;
                        if (historyKey == null || key != historyKey || suddenRise) {
                            pitchHistory.clear();
                            historyKey = key;
                        }
                        lastLevelDb = levelDb;
                        pitchHistory.addLast(new WavePoint(smoothedFreq, now));
                        while (pitchHistory.size() > 100) {
                            pitchHistory.removeFirst();
                        }
                    }

                    // This window holds the last three median cents values, not frequencies.
                    frequencyHistory.addLast(centsMedian);
                    while (frequencyHistory.size() > 3) {
                        frequencyHistory.removeFirst();
                    }

                    boolean isSteady = frequencyHistory.size() >= 3;
                    if (isSteady) {
                        Iterator<Double> iterator = frequencyHistory.iterator();
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        double minVal = iterator.next().doubleValue();
                        while (iterator.hasNext()) {
                            minVal = Math.min(minVal, iterator.next().doubleValue());
                        }
                        Iterator<Double> maxIterator = frequencyHistory.iterator();
                        if (!maxIterator.hasNext()) {
                            throw new NoSuchElementException();
                        }
                        double maxVal = maxIterator.next().doubleValue();
                        while (maxIterator.hasNext()) {
                            maxVal = Math.max(maxVal, maxIterator.next().doubleValue());
                        }
                        // Steady needs three medians spanning under 4 cents; for example, 1.0, 2.5
                        // and 4.2 span 3.2 and count as steady.
                        isSteady = (maxVal - minVal) < 4.0;
                    }

                    double rows = Math.log(frequency / 440.0) / Math.log(2.0) * 12.0 + 69.0;
                    int closest = (int) Math.floor(rows + 0.5);
                    // noteName and octave describe the tracked key, while targetName and
                    // targetOctave describe the note nearest the raw frequency; they differ when a
                    // harmonic or a chosen note is tracked.
                    String noteName = TunerPipeline.NOTE_NAMES[(key % 12 + 12) % 12];
                    int octave = key / 12 - 1;
                    String targetName = TunerPipeline.NOTE_NAMES[(closest % 12 + 12) % 12];
                    int targetOctave = closest / 12 - 1;

                    double normalized = (levelDb - -60.0) / 30.0;
                    double levelFraction = Math.min(1.0, Math.max(0.0, normalized));

                    // A valid reading carries both the smoothed and the raw frequency, the median
                    // cents and the steadiness flag.
                    onReading.invoke(new TunerReading(true, smoothedFreq, frequency, key, noteName, octave, closest, targetName, targetOctave, centsMedian, null, null, levelFraction, levelDb, isSteady, "ok", getUpdateRate()));
                }
            }
        }
    }

    public final double getUpdateRate() {
        // Two trackers each finish one frame per 4096 samples, so 48000 Hz gives 96000 / 4096 =
        // 23.4375 readings per second.
        return (sampleRate * 2) / 4096f;
    }

    /**
     * Clears all tracking state and returns lastLevelDb to its initial value, but leaves
     * selectedNote, the rate and the trackers alone.
     */
    public final void reset() {
        currentNote = null;
        pendingNote = null;
        pendingCount = 0;
        pendingSince = 0;
        centsRef = 0.0f;
        lastFrequency = null;
        stableCount = 0;
        centsHistory.clear();
        lastNote = null;
        frequencyHistory.clear();
        offString = null;
        offStringCount = 0;
        pitchHistory.clear();
        historyKey = null;
        lastLevelDb = -120.0f;
    }

    /**
     * The second argument is placed in the dB level slot of a not-valid reading whose level
     * fraction is zero.
     */
    public final TunerReading makeStatus(String status, double message, long duration) {
        return new TunerReading(false, null, null, null, null, null, null, null, null, null, null, null, 0f, message, false, status, getUpdateRate());
    }

    /**
     * Called with the offset and count of the samples that belong to the tracker's current frame.
     */
    private final native void nativeAnalyze(long trackerPtr, float[] samples, int inputPos, int need);

    private final native long nativeCreateTracker(int sampleRate, int fftSize, int hopSize);

    private final native void nativeDestroy(long trackerPtr);

    /**
     * processSamples reads index 0 of the result as the RMS level and index 1 as the frequency.
     */
    private final native float[] nativeGetResults(long trackerPtr);
}
