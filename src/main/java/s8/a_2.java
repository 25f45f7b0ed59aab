/*
 * Holds a Context and a u8.a_2, both fixed at construction.
 */
package s8;

import android.content.Context;

public class a_2 {

    public final Context context;
    public final u8.a_2 a;

    public a_2(Context context, u8.a_2 a) {
        this.context = context;
        this.a = a;
    }
}
