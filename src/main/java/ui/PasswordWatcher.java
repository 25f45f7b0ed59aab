/*
 * Reruns LoginActivity.validateInputs after each edit once firstTime is true.
 */
package ui;

import com.pl.userapp.LoginActivity;

public class PasswordWatcher extends InputWatcher {

    public PasswordWatcher(LoginActivity activity) {
        super(() -> activity.firstTime, activity::validateInputs);
    }
}
