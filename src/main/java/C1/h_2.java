/*
 * Adds a fixed arity to the continuation base so the object can be treated as a function value,
 * and gives it a short toString.
 */
package C1;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

public abstract class h_2 extends c_2 implements FunctionBase<Object> {
    public final int j_2;

    public h_2(int arity, A1.d_2 completion) {
        super(completion);
        this.j_2 = arity;
    }

    @Override
    public final int getArity() {
        return this.j_2;
    }

    @Override
    public final String toString() {
        // When g is null, the name comes from the first generic interface. For example, a type
        // rendered as kotlin.jvm.functions.Function2<A, B, C> loses its 21-character prefix and
        // becomes Function2<A, B, C>.
        if (this.g == null) {
            // Render the implemented function interface without its package prefix
            String rendered = getClass().getGenericInterfaces()[0].toString();
            if (rendered.startsWith("kotlin.jvm.functions.")) {
                rendered = rendered.substring(21);
            }
            Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(...)");
            return rendered;
        }
        return super.toString();
    }
}
