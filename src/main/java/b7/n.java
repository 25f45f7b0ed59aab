package b7;

import java.util.ArrayList;
import java.util.List;

public class n {

    public static final List a = new ArrayList();
}
