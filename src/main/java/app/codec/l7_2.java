/*
 * The shared instance s holds a replaceable current value, which starts as k7_2(0) and is what I()
 * returns.
 */
package app.codec;

/**
 * Supplies the current k7_2.
 */
public class l7_2 implements s1_2 {

    public static final l7_2 s = new l7_2();

    public k7_2 current = new k7_2(0);

    @Override
    public Object I() {
        return current;
    }
}
