/*
 * Acts as the empty context: it holds no element, fold returns the initial value untouched,
 * lookups give null, removing a key returns itself, and plus returns the other context, so empty
 * plus c is c.
 */
package app.context;

import kotlin.jvm.functions.Function2;

import java.io.Serializable;

/** Empty context used as the identity element of combinations. */
public final class EmptyContext implements Context2, Serializable {
   /** Singleton empty context. */
   public static final EmptyContext INSTANCE = new EmptyContext();

   @Override
   public Object fold(Object initial, Function2 operation) {
      return initial;
   }

   @Override
   public ContextElement get(ContextKey key) {
      return null;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public Context2 plus(Context2 context) {
      return context;
   }

   public String toString() {
      return "EmptyCoroutineContext";
   }

   @Override
   public Context2 minusKey(ContextKey key) {
      return this;
   }
}
