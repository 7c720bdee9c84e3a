// Stand-in for the record plugin's queued encoder input (outside code): one chunk of bytes.
package J0;

public final class d_2 {
    public final byte[] a;

    public d_2(byte[] a) {
        this.a = a;
    }
}
