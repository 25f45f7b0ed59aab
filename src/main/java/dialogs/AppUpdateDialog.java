package dialogs;

import android.app.Dialog;
import android.content.Context;

import listener.ActionListener;

public class AppUpdateDialog {

    public Context context;
    public Dialog dialog;
    public ActionListener listener;

    public AppUpdateDialog(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
