package app.context;

/** Marks the key under which an element is stored in a context. */
public interface ContextKey {
}
