package B1;

import A1.d_2;
import A1.i_2;
import A1.j;

import m1.l_2;

public final class b_2 extends C1.a_2 {
    public b_2(d_2 continuation) {
        super(continuation);
    }

    @Override
    public final i_2 getContext() {
        // Always reports j.g, whatever context the continuation has.
        return j.g;
    }

    @Override
    public final Object k(Object obj) {
        // The result goes through l_2.C and is then returned unchanged.
        l_2.C(obj);
        return obj;
    }
}
