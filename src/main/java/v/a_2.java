package v;

import android.view.View;

import androidx.constraintlayout.motion.widget.Debug;

public class a_2 {

    public static String c(View view) {
        return Debug.getName(view);
    }
}
