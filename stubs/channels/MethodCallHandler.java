// Stand-in for the Flutter engine's MethodCallHandler (host, not served).
package channels;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
