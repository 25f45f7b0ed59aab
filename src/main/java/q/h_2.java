package q;

public class h_2 {

    public static int d(w.a_2.Type type) {
        return type.ordinal();
    }
}
