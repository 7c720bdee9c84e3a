// Stand-in for the webview plugin's Flutter API (outside code): the messenger and codec its
// callbacks are sent with, and the instance manager that knows which native objects the Dart side holds.
package webviewproxy;

import android.util.Log;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import messaging.BinaryMessenger;
import messaging.MessageCodec;

public final class WebViewFlutterApi {
    /** The native objects that the Dart side has created or been told of. */
    public static final class InstanceManager {
        private final Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());

        public void addDartCreatedInstance(Object instance) {
            instances.add(instance);
        }

        public boolean containsInstance(Object instance) {
            return instances.contains(instance);
        }
    }

    public final BinaryMessenger binaryMessenger;
    public final InstanceManager instanceManager = new InstanceManager();
    private final MessageCodec codec = new MessageCodec();

    public WebViewFlutterApi(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public MessageCodec getCodec() {
        return codec;
    }

    /** Logs an error that came back from the Dart side. */
    public static void logError(Throwable error) {
        Log.e("WebViewFlutterApi", "Dart side call failed", error);
    }
}
