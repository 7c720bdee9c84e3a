/*
 * Gives one keyed element the context operations: fold visits only this element, get and minusKey
 * go through SteadyAction, and plus folds the other context into this one with ContextOperation
 * kind 1, returning this unchanged when the other is the empty context.
 */
package app.context;

import app.dispatch.SteadyAction;

import kotlin.jvm.functions.Function2;

/** Base implementation for a single context element. */
public abstract class AbstractContextElement implements ContextElement {
   public final ContextKey key;

   public AbstractContextElement(ContextKey key) {
      this.key = key;
   }

   @Override
   public ContextElement get(ContextKey key) {
      return SteadyAction.get(this, key);
   }

   @Override
   public Context2 minusKey(ContextKey key) {
      return SteadyAction.minusKey(this, key);
   }

   @Override
   public final Object fold(Object initial, Function2 operation) {
      return operation.invoke(initial, this);
   }

   @Override
   public final ContextKey getKey() {
      return key;
   }

   @Override
   public final Context2 plus(Context2 context) {
      if (context == EmptyContext.INSTANCE) {
         return this;
      }
      return (Context2) context.fold(this, new ContextOperation(1));
   }
}
