package app.codec;

public class v3_2 {

    public static StringBuilder f(String str) {
        return new StringBuilder(str);
    }
}
