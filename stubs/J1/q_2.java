// Stand-in for kotlin's reflection factory (outside code): the instance a.
package J1;

public final class q_2 {
    public static final q_2 a = new q_2();

    private q_2() {
    }
}
