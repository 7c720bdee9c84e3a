// Stand-in for kotlinx.coroutines' dispatched continuation (outside code): a continuation whose state
// field the static updater n reaches.
package X1;

import A1.d_2;

import app.context.Context2;
import app.context.EmptyContext;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class h_2 implements d_2 {
    public static final AtomicReferenceFieldUpdater<h_2, Object> n =
            AtomicReferenceFieldUpdater.newUpdater(h_2.class, Object.class, "state");

    public volatile Object state;

    public h_2(Object state) {
        this.state = state;
    }

    @Override
    public Context2 getContext() {
        return EmptyContext.INSTANCE;
    }

    @Override
    public void resumeWith(Object result) {
        n.set(this, result);
    }
}
