// Stand-in for the webview plugin's result of a Dart-side call (outside code): the value, or the
// error with failed set.
package webviewproxy;

public final class CallResult {
    public final Object value;
    public final Throwable error;
    public final boolean failed;

    public CallResult(Object value, Throwable error) {
        this.value = value;
        this.error = error;
        this.failed = error != null;
    }
}
