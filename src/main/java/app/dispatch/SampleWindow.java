package app.dispatch;

public final class SampleWindow {
    public int sampleCount;
    public final long startNanos;
    public int capacity;

    public SampleWindow(long startNanos, int sampleCount) {
        this.startNanos = startNanos;
        this.sampleCount = sampleCount;
        // capacity always starts at 0; both counts stay mutable after construction.
        this.capacity = 0;
    }
}
