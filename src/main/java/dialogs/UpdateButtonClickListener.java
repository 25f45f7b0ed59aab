/*
 * Gives an AppUpdateDialog the inherited confirm-then-dismiss click behavior.
 */
package dialogs;

public class UpdateButtonClickListener extends ConfirmButtonClickListener {

    public UpdateButtonClickListener(AppUpdateDialog dialog) {
        super(dialog);
    }
}
