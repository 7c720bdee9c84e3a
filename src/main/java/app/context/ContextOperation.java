/*
 * Acts as the Function2 step handed to Context2.fold; invoke casts its arguments by kind, so a
 * kind-0 step must receive a String accumulator and any other kind a Context2 accumulator, each
 * with a ContextElement.
 */
package app.context;

import kotlin.jvm.functions.Function2;

/** Folding step: kind 0 joins element descriptions, any other kind adds an element to a context. */
public final class ContextOperation implements Function2 {
   public final int kind;

   public ContextOperation(int kind) {
      super();
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object first, Object second) {
      switch (this.kind) {
         case 0:
            return invoke((String) first, (ContextElement) second);
         default:
            return invoke((Context2) first, (ContextElement) second);
      }
   }

   public Object invoke(String acc, ContextElement element) {
      // An empty accumulator yields the element alone, so folding elements A then B gives "A, B"
      // with no leading separator.
      if (acc.length() == 0) {
         return element.toString();
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(acc);
         builder.append(", ");
         builder.append(element);
         return builder.toString();
      }
   }

   public final Context2 invoke(Context2 acc, ContextElement element) {
      Context2 minusKey = acc.minusKey(element.getKey());
      EmptyContext emptyContext = EmptyContext.INSTANCE;
      Context2 result = element;
      if (minusKey != emptyContext) {
         InterceptorKey key = InterceptorKey.INSTANCE;
         InterceptorElement interceptor = (InterceptorElement) minusKey.get(key);
         if (interceptor == null) {
            result = new CombinedContext(minusKey, element);
         } else {
            Context2 cleaned = minusKey.minusKey(key);
            if (cleaned == emptyContext) {
               result = new CombinedContext(element, interceptor);
            } else {
               result = new CombinedContext(new CombinedContext(cleaned, element), interceptor);
            }
         }
      }
      return result;
   }
}
