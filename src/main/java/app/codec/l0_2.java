package app.codec;

public class l0_2 {

    public static StringBuilder h(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }
}
