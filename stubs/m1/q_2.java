// Stand-in for the Flutter engine's MethodChannel (host, not served): b registers the channel's handler.
package m1;

public final class q_2 {
    private final d1.b_2 messenger;
    private final String name;

    public q_2(d1.b_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void b(o_2 handler) {
        messenger.methodHandlers.put(name, handler);
    }
}
