/*
 * Holds one immutable long, readable as the field or through n().
 */
package app.codec;

public class k7_2 {

    public final long value;

    public k7_2(long value) {
        this.value = value;
    }

    public long n() {
        return value;
    }
}
