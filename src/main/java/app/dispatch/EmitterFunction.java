/*
 * Function reference whose one-argument invoke is routed by kind. Kind 0 treats the argument as an
 * event map and posts it to the TunerPlugin receiver's main-thread handler. Any other kind passes
 * the argument as a Throwable to the receiver's c method; both paths return Unit.
 */
package app.dispatch;

import S1.T_2;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class EmitterFunction extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public EmitterFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // The receiver's type depends on kind: 0 expects a TunerPlugin, and any other value
        // expects a T_2, so a mismatched kind fails with a ClassCastException.
        switch (this.kind) {
            case 0:
                Map p0 = (Map) obj;
                Intrinsics.checkNotNullParameter(p0, "p0");
                TunerPlugin tunerPlugin = (TunerPlugin) this.receiver;
                // The map reaches DispatchRunnable later on the main looper, so invoke returns
                // before the event is handled.
                tunerPlugin.mainHandler.post(new DispatchRunnable(tunerPlugin, 1, p0));
                return Unit.INSTANCE;
            default:
                Throwable error = (Throwable) obj;
                ((T_2) this.receiver).c(error);
                return Unit.INSTANCE;
        }
    }
}
