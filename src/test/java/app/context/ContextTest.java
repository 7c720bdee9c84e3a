package app.context;

import static org.junit.Assert.*;

import A1.d_2;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

public class ContextTest {
    static class E extends AbstractContextElement {
        final String n;
        E(ContextKey k, String n) { super(k); this.n = n; }
        public String toString() { return n; }
    }
    static class I extends E implements InterceptorElement {
        I() { super(InterceptorKey.INSTANCE, "I"); }
    }
    static class Done implements d_2 {
        Object got;
        public Context2 getContext() { return null; }
        public void resumeWith(Object r) { got = r; }
    }
    static class L extends C1.h_2 implements Function1<Object, Object> {
        L() { super(1, null); }
        public Object k(Object r) { return r; }
        public Object invoke(Object o) { return o; }
    }
    final ContextKey ka = new ContextKey() {}, kb = new ContextKey() {}, kc = new ContextKey() {};
    final E a = new E(ka, "A"), b = new E(kb, "B"), c = new E(kc, "C");

    @Test public void plusCombinesAndGetFindsEach() {
        Context2 ab = a.plus(b);
        assertTrue(ab instanceof CombinedContext);
        assertSame(a, ab.get(ka));
        assertSame(b, ab.get(kb));
        assertNull(ab.get(kc));
    }

    @Test public void plusSameKeyReplaces() {
        // A second element under ka replaces A and takes the last place, giving [B, A2].
        assertEquals("[B, A2]", a.plus(b).plus(new E(ka, "A2")).toString());
    }

    @Test public void interceptorEndsLast() {
        assertEquals("[A, I]", new I().plus(a).toString());
        // The interceptor stays last even when it was added before B.
        assertEquals("[A, B, I]", a.plus(new I()).plus(b).toString());
    }

    @Test public void minusKey() {
        Context2 abc = a.plus(b).plus(c);
        assertEquals("[B, C]", abc.minusKey(ka).toString());
        // An absent key gives back the very same context, checked by identity.
        assertSame(abc, abc.minusKey(new ContextKey() {}));
        // Here the left side minus ka is EmptyContext, so the bare element b comes back instead of
        // a pair.
        assertSame(b, a.plus(b).minusKey(ka));
        // Removing the second key as well leaves exactly EmptyContext.INSTANCE.
        assertSame(EmptyContext.INSTANCE, a.plus(b).minusKey(ka).minusKey(kb));
    }

    @Test public void emptyIsIdentityOfPlus() {
        Context2 ab = a.plus(b);
        assertSame(a, EmptyContext.INSTANCE.plus(a));
        assertSame(a, a.plus(EmptyContext.INSTANCE));
        assertSame(ab, ab.plus(EmptyContext.INSTANCE));
    }

    @Test public void toStringOfTwo() {
        assertEquals("[A, B]", a.plus(b).toString());
    }

    @Test public void b2HandsResultOnUnchanged() {
        Done d = new Done();
        B1.b_2 k = new B1.b_2(d);
        // A fresh Object lets assertSame prove that this very instance was handed on, not an equal
        // copy.
        Object r = new Object();
        k.resumeWith(r);
        assertSame(r, d.got);
        assertSame(EmptyContext.INSTANCE, k.getContext());
    }

    @Test public void b2RethrowsFailure() {
        Done d = new Done();
        Exception e = new Exception();
        new B1.b_2(d).resumeWith(ResultKt.createFailure(e));
        // createFailure wraps e in Result.Failure, and reading its exception field confirms that
        // the same exception arrived.
        assertSame(e, ((Result.Failure) d.got).exception);
    }

    @Test public void c2ReportsItsContext() {
        assertSame(a, new B1.c_2(new Done(), a).getContext());
    }

    @Test public void releaseIntercepted() {
        // The first case builds the context with an interceptor and the second without one, and
        // both must end with k.i set to the completed marker C1.b_2.g.
        B1.c_2 k = new B1.c_2(new Done(), a.plus(new I()));
        S1.g_2 s = new S1.g_2();
        k.i = new X1.h_2(s);
        k.m();
        assertTrue(s.released);
        assertSame(C1.b_2.g, k.i);
        k = new B1.c_2(new Done(), a);
        k.m();
        assertSame(C1.b_2.g, k.i);
    }

    @Test public void lambdaArityAndString() {
        L l = new L();
        // L passes 1 as its first super argument, and the test expects getArity to report that
        // value and toString to print the Function1 signature.
        assertEquals(1, l.getArity());
        assertEquals("Function1<java.lang.Object, java.lang.Object>", l.toString());
    }
}
