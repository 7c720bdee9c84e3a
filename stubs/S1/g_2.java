// Stand-in for kotlinx.coroutines' cancellable continuation (outside code): o releases it.
package S1;

public class g_2 {
    public volatile boolean released;

    public void o() {
        released = true;
    }
}
