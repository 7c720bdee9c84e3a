package app.dispatch;

public final class SampleWindow {
    public int skip;
    public final long pointer;
    public int filled;

    public SampleWindow(long pointer, int skip) {
        this.pointer = pointer;
        this.skip = skip;
        // filled always starts at 0; both counts stay mutable after construction.
        this.filled = 0;
    }
}
