// Stand-in for the record plugin's encoder interface (outside code): c starts, b takes PCM bytes,
// stop writes what is queued and ends.
package J0;

public interface a_2 {
    void c();

    void b(byte[] data);

    void stop();
}
