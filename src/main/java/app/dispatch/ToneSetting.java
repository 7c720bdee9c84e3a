package app.dispatch;

public final class ToneSetting extends a.a_2 {
    public final int bands;
    public final double gain;

    /**
     * Arguments come gain first and bands second, the reverse of field order.
     */
    public ToneSetting(double gain, int bands) {
        super(0);
        this.bands = bands;
        this.gain = gain;
    }
}
