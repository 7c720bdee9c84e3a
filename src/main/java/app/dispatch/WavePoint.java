/*
 * Value type pairing a frequency with a time in milliseconds, where equality and hashing cover
 * both fields.
 */
package app.dispatch;

public final class WavePoint {
    public final double frequency;
    public final long timeMs;

    public WavePoint(double frequency, long timeMs) {
        this.frequency = frequency;
        this.timeMs = timeMs;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof WavePoint)) {
                return false;
            }

            WavePoint wavePoint = (WavePoint) obj;
            // Double.compare rather than == treats NaN as equal to NaN and tells 0.0 from -0.0,
            // which matches Double.hashCode so that equal points hash alike.
            if (Double.compare(this.frequency, wavePoint.frequency) != 0) {
                return false;
            }

            if (this.timeMs != wavePoint.timeMs) {
                return false;
            }
        }

        return true;
    }

    public final int hashCode() {
        // The hash is 31 times the frequency hash plus the time hash. With timeMs 0 it is just 31
        // * Double.hashCode(frequency), because Long.hashCode(0) is 0.
        return Long.hashCode(this.timeMs) + ((Double.hashCode(this.frequency) * 31) + 0);
    }

    public final String toString() {
        return "WavePoint(frequency=" + this.frequency + ", timeMs=" + this.timeMs + ")";
    }
}
