package app.dispatch;

import S1.T_2;

import java.util.Map;

public final class EmitterFunction extends J1.g_2 implements I1.l_2 {
    public final int kind;

    public EmitterFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra, int kind) {
        super(arity, receiver, owner, name, signature, flags, extra);
        this.kind = kind;
    }

    @Override
    public final Object f(Object obj) {
        // Kind 0 moves the event map onto the main thread; every other kind hands the throwable
        // straight to the receiver's c on the calling thread.
        switch (this.kind) {
            case 0:
                Map p0 = (Map) obj;
                J1.h_2.e(p0, "p0");
                TunerPlugin tunerPlugin = (TunerPlugin) this.h;
                // The map is handled later on the main looper, so this returns before delivery.
                tunerPlugin.mainHandler.post(new DispatchRunnable(tunerPlugin, 1, p0));
                return x1.h_2.a;
            default:
                Throwable error = (Throwable) obj;
                ((T_2) this.h).c(error);
                return x1.h_2.a;
        }
    }
}
