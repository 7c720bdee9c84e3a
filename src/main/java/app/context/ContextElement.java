package app.context;

/** A context that holds a single element under its own key. */
public interface ContextElement extends Context2 {
   ContextKey getKey();
}
