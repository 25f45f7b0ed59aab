/*
 * Adds nothing to ConfirmDialog; it only types the dialog that AgreeButtonClickListener takes.
 */
package dialogs;

import android.content.Context;

import listener.ActionListener;

public class PrivacyDialog extends ConfirmDialog {

    public PrivacyDialog(Context context, ActionListener listener) {
        super(context, listener);
    }
}
