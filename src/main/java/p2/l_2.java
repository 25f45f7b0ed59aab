package p2;

public class l_2 {

    // Reads the next value and scales it.
    public static Float b(q2.c_2 reader, float scale) throws q2.b_2 {
        return (float) (reader.nextDouble() * scale);
    }
}
