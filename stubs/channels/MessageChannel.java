// Stand-in for the Flutter engine's BasicMessageChannel (host, not served): sends a message to the
// Dart side over the messenger under the channel's name.
package channels;

import messaging.BinaryMessenger;
import messaging.MessageCodec;

public final class MessageChannel {
    /** Receives the Dart side's answer to one message. */
    public interface Reply {
        void reply(Object reply);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MessageChannel(BinaryMessenger messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
    }

    public void send(Object message, Reply reply) {
        messenger.send(name, message, reply);
    }
}
