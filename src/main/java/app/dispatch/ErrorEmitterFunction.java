package app.dispatch;

import I1.p_2;

import app.tasks.PostedTask;

public final class ErrorEmitterFunction extends J1.g_2 implements p_2 {
    @Override
    public final Object d(Object first, Object second) {
        String p0 = (String) first;
        String p1 = (String) second;
        J1.h_2.e(p0, "p0");
        J1.h_2.e(p1, "p1");
        TunerPlugin tunerPlugin = (TunerPlugin) this.h;
        // Both strings are checked first, then handling is deferred to the main looper, so this
        // returns before the error is delivered.
        tunerPlugin.mainHandler.post(new PostedTask(tunerPlugin, p0, p1, 1));
        return x1.h_2.a;
    }

    public ErrorEmitterFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra) {
        super(arity, receiver, owner, name, signature, flags, extra);
    }
}
