package app.codec;

/**
 * Thrown when bytes are not valid UTF-8.
 */
public class f4_2 extends Exception {

    public f4_2(String message) {
        super(message);
    }

    public static f4_2 e() {
        return new f4_2("Protocol message had invalid UTF-8.");
    }
}
