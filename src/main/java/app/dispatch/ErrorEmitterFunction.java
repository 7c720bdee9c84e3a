/*
 * Two-argument function reference that checks two strings and posts a PostedTask carrying them to
 * the TunerPlugin receiver's main-thread handler. It returns Unit without waiting for the task to
 * run.
 */
package app.dispatch;

import app.tasks.PostedTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorEmitterFunction extends FunctionReferenceImpl implements Function2 {
    @Override
    public final Object invoke(Object first, Object second) {
        String p0 = (String) first;
        String p1 = (String) second;
        Intrinsics.checkNotNullParameter(p0, "p0");
        // A null argument fails here, before anything is posted, and the task itself runs later on
        // the main looper.
        Intrinsics.checkNotNullParameter(p1, "p1");
        TunerPlugin tunerPlugin = (TunerPlugin) this.receiver;
        tunerPlugin.mainHandler.post(new PostedTask(tunerPlugin, p0, p1, 1));
        return Unit.INSTANCE;
    }

    public ErrorEmitterFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extra) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
