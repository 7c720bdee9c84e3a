package C1;

import A1.d_2;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Base of the continuation classes: runs its step k and resumes its completion g with the outcome. */
public abstract class a_2 implements d_2 {
    public final d_2 g;

    public a_2(d_2 completion) {
        this.g = completion;
    }

    public abstract Object k(Object result);

    /** Releases the intercepted continuation; nothing by default. */
    public void m() {
    }

    @Override
    public final void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = k(result);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return;
            }
        } catch (Throwable error) {
            outcome = ResultKt.createFailure(error);
        }
        m();
        g.resumeWith(outcome);
    }
}
