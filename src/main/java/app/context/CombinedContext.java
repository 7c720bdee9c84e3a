/*
 * Keeps a context of several elements as a left-nested chain, where each node adds one element to
 * the right of a smaller context. Lookups check the newest element first and then recurse left,
 * while folds visit the oldest element first, which gives toString its left-to-right order.
 */
package app.context;

import kotlin.jvm.functions.Function2;

/** A context of two or more elements: the left context with one more element on its right. */
public final class CombinedContext implements Context2 {
   public final Context2 left;
   public final ContextElement element;

   public CombinedContext(Context2 left, ContextElement element) {
      this.left = left;
      this.element = element;
   }

   @Override
   public ContextElement get(ContextKey key) {
      ContextElement found = element.get(key);
      return found != null ? found : left.get(key);
   }

   /** Folds the left context first, then this element. */
   @Override
   public Object fold(Object initial, Function2 operation) {
      return operation.invoke(left.fold(initial, operation), element);
   }

   @Override
   public Context2 minusKey(ContextKey key) {
      if (element.get(key) != null) {
         return left;
      }
      Context2 newLeft = left.minusKey(key);
      // Returning this when no element was removed lets callers detect a no-op by identity.
      if (newLeft == left) {
         return this;
      }
      // A lone remaining element stands for itself instead of being paired with the empty context.
      return newLeft == EmptyContext.INSTANCE ? element : new CombinedContext(newLeft, element);
   }

   @Override
   public Context2 plus(Context2 context) {
      if (context == EmptyContext.INSTANCE) {
         return this;
      }
      return (Context2) context.fold(this, new ContextOperation(1));
   }

   @Override
   public String toString() {
      return "[" + fold("", new ContextOperation(0)) + "]";
   }
}
