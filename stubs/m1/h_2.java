// Stand-in for the Flutter engine's EventChannel.StreamHandler (host, not served): w starts a
// listener with its sink, onCancel ends it.
package m1;

public interface h_2 {
    void w(g_2 sink);

    void onCancel();
}
