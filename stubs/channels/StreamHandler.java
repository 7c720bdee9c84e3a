// Stand-in for the Flutter engine's EventChannel.StreamHandler (host, not served): onListen starts a
// listener with its sink, onCancel ends it.
package channels;

public interface StreamHandler {
    void onListen(EventSink sink);

    void onCancel();
}
