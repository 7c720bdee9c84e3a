/*
 * Holds the context for a continuation and clears a stored continuation reference in m(). The
 * context comes from the constructor, or from the given continuation when only that is passed. m()
 * always ends by setting i to b_2.g, whether or not any release work ran.
 */
package C1;

import A1.d_2;

import app.context.Context2;
import app.context.ContextElement;
import app.context.InterceptorElement;
import app.context.InterceptorKey;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.jvm.internal.Intrinsics;

public abstract class c_2 extends a_2 {
    public final Context2 h;
    public transient d_2 i;

    public c_2(d_2 continuation, Context2 context) {
        super(continuation);
        this.h = context;
    }

    @Override
    public Context2 getContext() {
        Context2 context = this.h;
        // getContext fails at checkNotNull when h is null, which is the case when the one-argument
        // constructor received a null continuation.
        Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public void m() {
        d_2 continuation = this.i;
        // The release branch is skipped when i is null or refers to this object itself; either way
        // i is still reset below.
        if (continuation != null && continuation != this) {
            ContextElement element = getContext().get(InterceptorKey.INSTANCE);
            // A context with no InterceptorKey entry fails here, before any state is read.
            Intrinsics.checkNotNull(element);
            InterceptorElement interceptor = (InterceptorElement) element;
            X1.h_2 dispatched = (X1.h_2) continuation;
            AtomicReferenceFieldUpdater updater = X1.h_2.n;
            // Busy-wait while the state still holds the X1.a_2.d marker
            while (updater.get(dispatched) == X1.a_2.d) {
            }
            Object state = updater.get(dispatched);
            S1.g_2 cancellable;
            // Any other state, null included, leaves nothing to call o() on.
            if (state instanceof S1.g_2) {
                cancellable = (S1.g_2) state;
            } else {
                cancellable = null;
            }
            if (cancellable != null) {
                cancellable.o();
            }
        }
        this.i = b_2.g;
    }

    public c_2(d_2 continuation) {
        this(continuation, continuation != null ? continuation.getContext() : null);
    }
}
