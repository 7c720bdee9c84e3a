/*
 * Two shared instances, HOLD and SWITCH, which carry no data and differ only by identity.
 */
package app.dispatch;

public final class SteadySignal extends SteadyAction {
    public static final SteadySignal HOLD = new SteadySignal();
    public static final SteadySignal SWITCH = new SteadySignal();

    public SteadySignal() {
        // SteadyAction ignores its arity argument, so this 0 has no effect.
        super(0);
    }
}
