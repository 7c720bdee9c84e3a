package B1;

import A1.d_2;

import app.context.Context2;

import kotlin.ResultKt;

public final class c_2 extends C1.c_2 {
    @Override
    public final Object k(Object obj) {
        // The result goes through ResultKt.throwOnFailure and is then returned unchanged.
        ResultKt.throwOnFailure(obj);
        return obj;
    }

    public c_2(d_2 continuation, Context2 context) {
        super(continuation, context);
    }
}
