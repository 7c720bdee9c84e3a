// Stand-in for the Flutter engine's EventChannel.EventSink (host, not served): success sends an
// event, error an error.
package channels;

public interface EventSink {
    void success(Object event);

    void error(String code, String message, Object details);
}
