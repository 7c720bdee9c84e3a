/*
 * Immutable record of one tuner reading, with every field set once through the constructor. The
 * boxed fields and the strings may hold null. rms, level, clipping, threshold and valid are
 * primitives and always carry a value.
 */
package app.dispatch;

public final class TunerReading {
    /**
     * Declared first but passed eleventh to the constructor; the field order does not follow the
     * parameter order.
     */
    public final Integer bufferSize;
    public final Double confidence;
    public final String noteName;
    public final boolean valid;
    public final Double frequencyHz;
    public final Double targetHz;
    public final Integer midi;
    public final Integer centsOffset;
    public final Integer targetMidi;
    public final String status;
    public final Integer sampleRate;
    public final Double amplitude;
    public final double rms;
    public final double level;
    public final boolean clipping;
    public final String label;
    public final double threshold;

    /**
     * Positional calls must follow this parameter list: valid, frequencyHz, targetHz, midi,
     * noteName, centsOffset, targetMidi, status, sampleRate, amplitude, bufferSize, confidence,
     * then the primitives. Swapping two neighbouring Integer or Double arguments still compiles
     * and silently stores values in the wrong fields.
     */
    public TunerReading(
            boolean valid,
            Double frequencyHz,
            Double targetHz,
            Integer midi,
            String noteName,
            Integer centsOffset,
            Integer targetMidi,
            String status,
            Integer sampleRate,
            Double amplitude,
            Integer bufferSize,
            Double confidence,
            double rms,
            double level,
            boolean clipping,
            String label,
            double threshold) {
        this.valid = valid;
        this.frequencyHz = frequencyHz;
        this.targetHz = targetHz;
        this.midi = midi;
        this.noteName = noteName;
        this.centsOffset = centsOffset;
        this.targetMidi = targetMidi;
        this.status = status;
        this.sampleRate = sampleRate;
        this.amplitude = amplitude;
        this.bufferSize = bufferSize;
        this.confidence = confidence;
        this.rms = rms;
        this.level = level;
        this.clipping = clipping;
        this.label = label;
        this.threshold = threshold;
    }
}
