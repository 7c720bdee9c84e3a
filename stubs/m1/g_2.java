// Stand-in for the Flutter engine's EventChannel.EventSink (host, not served): b sends an event, a an error.
package m1;

public interface g_2 {
    void b(Object event);

    void a(String code, String message, Object details);
}
