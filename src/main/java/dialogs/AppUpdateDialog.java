/*
 * Adds nothing to ConfirmDialog; it only types the dialog that UpdateButtonClickListener takes.
 */
package dialogs;

import android.content.Context;

import listener.ActionListener;

public class AppUpdateDialog extends ConfirmDialog {

    public AppUpdateDialog(Context context, ActionListener listener) {
        super(context, listener);
    }
}
