// Stand-in for the Flutter engine's MethodCallHandler (host, not served).
package m1;

public interface o_2 {
    void onMethodCall(n_2 call, p_2 result);
}
