package dialogs;

import android.view.View;

/**
 * Confirms to the dialog's listener and dismisses the dialog.
 */
public class ConfirmButtonClickListener implements View.OnClickListener {

    private final ConfirmDialog confirmDialog;

    public ConfirmButtonClickListener(ConfirmDialog confirmDialog) {
        this.confirmDialog = confirmDialog;
    }

    @Override
    public void onClick(View v) {
        confirmDialog.listener.onConfirm();
        confirmDialog.dialog.dismiss();
    }
}
