package B1;

import A1.d_2;
import A1.i_2;

import m1.l_2;

public final class c_2 extends C1.c_2 {
    @Override
    public final Object k(Object obj) {
        // The result goes through l_2.C and is then returned unchanged.
        l_2.C(obj);
        return obj;
    }

    public c_2(d_2 continuation, i_2 context) {
        super(continuation, context);
    }
}
