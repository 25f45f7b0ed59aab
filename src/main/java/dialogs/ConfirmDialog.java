package dialogs;

import android.app.Dialog;
import android.content.Context;

import listener.ActionListener;

/**
 * A dialog whose button confirms to the listener.
 */
public class ConfirmDialog {

    public Context context;
    public Dialog dialog;
    public ActionListener listener;

    public ConfirmDialog(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
    }
}
