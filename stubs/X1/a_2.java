// Stand-in for kotlinx.coroutines' markers (outside code): d marks a claimed reusable continuation.
package X1;

public final class a_2 {
    public static final Object d = new Object();

    private a_2() {
    }
}
