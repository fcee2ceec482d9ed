package androidx.emoji2.text;

/**
 * The shared instance that ViewTagHelper creates once, the first time any helper is built.
 */
public final class d_2 {

    /**
     * Null until the first helper sets it; it is static, so it is shared process-wide.
     */
    public static d_2 a;

    public d_2() {
        super();
    }
}
