package C1;

import A1.d_2;

import app.context.Context2;

/** Marks a continuation that has completed; it has no context and cannot be resumed. */
public final class b_2 implements d_2 {
    public static final b_2 g = new b_2();

    private b_2() {
    }

    @Override
    public Context2 getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }
}
