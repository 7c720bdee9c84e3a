// Stand-in for the Flutter engine's MessageCodec (host, not served). The stand-in messenger carries
// messages as objects, so this codec has nothing to encode.
package messaging;

public class MessageCodec {
}
