package app.dispatch;

import app.context.Context2;
import app.context.ContextElement;
import app.context.ContextKey;
import app.context.EmptyContext;

/** Shared base of the tuner's steady actions, with the keyed lookups of a single context element. */
public abstract class SteadyAction {
    public SteadyAction(int arity) {
    }

    /** The element itself when its key is key, else null. */
    public static ContextElement get(ContextElement element, ContextKey key) {
        return element.getKey() == key ? element : null;
    }

    /** EmptyContext when the element's key is key, else the element unchanged. */
    public static Context2 minusKey(ContextElement element, ContextKey key) {
        return element.getKey() == key ? EmptyContext.INSTANCE : element;
    }
}
