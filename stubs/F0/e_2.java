// Stand-in for the record plugin's recorder state (outside code), with the number g sent to Dart.
package F0;

public enum e_2 {
    PAUSE(0),
    RECORD(1);

    public final int g;

    e_2(int g) {
        this.g = g;
    }
}
