package dialogs;

import android.view.View;

/**
 * Confirms to the dialog's listener and dismisses the dialog.
 */
public class AgreeButtonClickListener implements View.OnClickListener {

    private final PrivacyDialog privacyDialog;

    public AgreeButtonClickListener(PrivacyDialog privacyDialog) {
        this.privacyDialog = privacyDialog;
    }

    @Override
    public void onClick(View v) {
        privacyDialog.listener.onConfirm();
        privacyDialog.dialog.dismiss();
    }
}
