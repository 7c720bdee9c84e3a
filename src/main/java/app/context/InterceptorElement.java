package app.context;

/** An element stored under InterceptorKey.INSTANCE, which intercepts continuations. */
public interface InterceptorElement extends ContextElement {
}
