package pitch;

/** Note and interval arithmetic on A4 = 440 Hz = note 69. */
public final class PitchMath {
    private PitchMath() {
    }

    public static double noteFrequency(int note) {
        return 440.0 * Math.pow(2.0, (note - 69) / 12.0);
    }

    /** Interval from g up to f in cents; negative when f is lower. */
    public static double centsBetween(double f, double g) {
        return 1200.0 * Math.log(f / g) / Math.log(2.0);
    }

    /**
     * Cents of f from the note's harmonic nearest to f, so a heard harmonic reads as the string's
     * own offset: 220.5 Hz against A2 (110 Hz) is measured against 220 Hz.
     */
    public static double centsFromNote(double f, int note) {
        double base = noteFrequency(note);
        long harmonic = Math.max(1L, Math.round(f / base));
        return centsBetween(f, harmonic * base);
    }
}
