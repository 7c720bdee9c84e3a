package app.dispatch;

public final class FontLoader extends a.a_2 {
    /**
     * Two distinct shared instances that differ only by identity, since the constructor takes no
     * state.
     */
    public static final FontLoader DEFAULT = new FontLoader();
    public static final FontLoader SECONDARY = new FontLoader();

    public FontLoader() {
        super(0);
    }
}
