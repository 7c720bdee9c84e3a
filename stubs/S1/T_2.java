// Stand-in for kotlinx.coroutines' completable job (outside code): c completes it with an error.
package S1;

public class T_2 {
    public volatile Throwable failure;

    public void c(Throwable error) {
        failure = error;
    }
}
