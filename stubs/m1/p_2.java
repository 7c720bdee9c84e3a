// Stand-in for the Flutter engine's MethodChannel.Result (host, not served).
package m1;

public interface p_2 {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
