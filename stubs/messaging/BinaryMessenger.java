// Stand-in for the Flutter engine's BinaryMessenger (host, not served): carries messages by channel
// name from the platform side to the Dart side. Messages cross as objects, not encoded bytes.
package messaging;

import channels.MessageChannel;

public interface BinaryMessenger {
    /** Sends message to the Dart side's handler of channel; reply gets its answer, null when none is set. */
    void send(String channel, Object message, MessageChannel.Reply reply);
}
