package app.dispatch;

public final class SteadyTrack extends SteadyAction {
    public final int key;
    public final double cents;

    /**
     * Arguments come cents first and key second, the reverse of field order.
     */
    public SteadyTrack(double cents, int key) {
        super(0);
        this.key = key;
        this.cents = cents;
    }
}
