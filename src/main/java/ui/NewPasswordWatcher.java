/*
 * Reruns ChangePasswordActivity.validateInputs after each edit once that activity's firstTime flag
 * is true.
 */
package ui;

import com.pl.userapp.ChangePasswordActivity;

public class NewPasswordWatcher extends InputWatcher {

    public NewPasswordWatcher(ChangePasswordActivity activity) {
        super(() -> activity.firstTime, activity::validateInputs);
    }
}
