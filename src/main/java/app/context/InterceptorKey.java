package app.context;

/** The key of the interceptor element, which combinations keep last. */
public final class InterceptorKey implements ContextKey {
   public static final InterceptorKey INSTANCE = new InterceptorKey();

   private InterceptorKey() {
   }
}
