package app.tasks;

import app.dispatch.TunerPlugin;

import channels.EventSink;

/** Runnable that performs one posted task, chosen by {@code kind}. */
public final class PostedTask implements Runnable {
    public final Object receiver;
    public final Object first;
    public final Object second;
    public final int kind;

    public PostedTask(Object receiver, Object first, Object second, int kind) {
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                TunerPlugin inst = (TunerPlugin) receiver;
                EventSink sink = inst.eventSink;
                // Errors are dropped while no sink is attached.
                if (sink != null) sink.error((String) first, (String) second, null);
                break;
            }
            default:
                break;
        }
    }
}
