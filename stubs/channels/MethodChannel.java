// Stand-in for the Flutter engine's MethodChannel (host, not served): setMethodCallHandler registers
// the channel's handler.
package channels;

import messaging.EngineMessenger;

public final class MethodChannel {
    private final EngineMessenger messenger;
    private final String name;

    public MethodChannel(EngineMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodHandlers.put(name, handler);
    }
}
