// Stand-in for the Flutter engine's MethodChannel.Result (host, not served).
package channels;

public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
