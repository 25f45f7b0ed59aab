/*
 * Gives a PrivacyDialog the inherited confirm-then-dismiss click behavior.
 */
package dialogs;

public class AgreeButtonClickListener extends ConfirmButtonClickListener {

    public AgreeButtonClickListener(PrivacyDialog dialog) {
        super(dialog);
    }
}
