/*
 * Reruns ChangePasswordActivity.validateInputs after each edit once that activity's firstTime flag
 * is true.
 */
package ui;

import com.pl.userapp.ChangePasswordActivity;

public class OldPasswordWatcher extends InputWatcher {

    public OldPasswordWatcher(ChangePasswordActivity activity) {
        super(() -> activity.firstTime, activity::validateInputs);
    }
}
