// Stand-in for the webview plugin's result of a Dart-side call (outside code): the value b, or the
// error c with d set.
package u1;

public final class L_2 {
    public final Object b;
    public final Throwable c;
    public final boolean d;

    public L_2(Object value, Throwable error) {
        this.b = value;
        this.c = error;
        this.d = error != null;
    }
}
