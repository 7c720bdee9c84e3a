package A1;

import app.context.Context2;

/** A continuation: the context it runs in and the call that resumes it with a result. */
public interface d_2 {
    Context2 getContext();

    void resumeWith(Object result);
}
