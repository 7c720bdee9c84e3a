// Stand-in for the Flutter engine's MethodCall (host, not served): the method name a and its arguments.
package m1;

import java.util.Map;

public final class n_2 {
    public final String a;
    private final Object arguments;

    public n_2(String method, Object arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null when the arguments are not a map. */
    public Object a(String key) {
        return arguments instanceof Map ? ((Map<?, ?>) arguments).get(key) : null;
    }
}
