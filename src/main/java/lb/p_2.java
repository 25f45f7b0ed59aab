/*
 * Holds one immutable name, which toString returns unchanged.
 */
package lb;

public class p_2 {

    public final String name;

    public p_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
