package w;

/**
 * A custom view attribute: b is the name after "set", c its type.
 */
public class a_2 {

    public enum Type { INT, FLOAT, COLOR, COLOR_DRAWABLE, STRING, BOOLEAN, DIMENSION }

    public String b;
    public Type c;

    public a_2(String b, Type c) {
        this.b = b;
        this.c = c;
    }
}
