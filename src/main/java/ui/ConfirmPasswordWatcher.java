/*
 * Reruns ChangePasswordActivity.validateInputs after each edit once that activity's firstTime flag
 * is true.
 */
package ui;

import com.pl.userapp.ChangePasswordActivity;

public class ConfirmPasswordWatcher extends InputWatcher {

    public ConfirmPasswordWatcher(ChangePasswordActivity activity) {
        super(() -> activity.firstTime, activity::validateInputs);
    }
}
