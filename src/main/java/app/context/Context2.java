/*
 * Keyed context that can be folded, looked up, reduced by key and combined.
 */
package app.context;

import kotlin.jvm.functions.Function2;

public interface Context2 {
   public Object fold(Object initial, Function2 operation);
   public abstract ContextElement get(ContextKey key);
   public Context2 minusKey(ContextKey key);
   public Context2 plus(Context2 context);
}
