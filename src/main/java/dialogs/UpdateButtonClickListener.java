package dialogs;

import android.view.View;

/**
 * Confirms to the dialog's listener and dismisses the dialog.
 */
public class UpdateButtonClickListener implements View.OnClickListener {

    private final AppUpdateDialog appUpdateDialog;

    public UpdateButtonClickListener(AppUpdateDialog appUpdateDialog) {
        this.appUpdateDialog = appUpdateDialog;
    }

    @Override
    public void onClick(View v) {
        appUpdateDialog.listener.onConfirm();
        appUpdateDialog.dialog.dismiss();
    }
}
