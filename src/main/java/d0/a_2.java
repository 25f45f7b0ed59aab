package d0;

import androidx.core.graphics.ColorUtils;

public class a_2 {

    public static int a(float x, float y, float z) {
        return ColorUtils.XYZToColor(x, y, z);
    }
}
