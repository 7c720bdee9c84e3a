package B1;

import A1.d_2;

import app.context.Context2;
import app.context.EmptyContext;

import kotlin.ResultKt;

public final class b_2 extends C1.a_2 {
    public b_2(d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Context2 getContext() {
        // Always reports EmptyContext.INSTANCE, whatever context the continuation has.
        return EmptyContext.INSTANCE;
    }

    @Override
    public final Object k(Object obj) {
        // The result goes through ResultKt.throwOnFailure and is then returned unchanged.
        ResultKt.throwOnFailure(obj);
        return obj;
    }
}
