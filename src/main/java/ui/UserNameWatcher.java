/*
 * Reruns LoginActivity.validateInputs after each edit once firstTime is true.
 */
package ui;

import com.pl.userapp.LoginActivity;

public class UserNameWatcher extends InputWatcher {

    public UserNameWatcher(LoginActivity activity) {
        super(() -> activity.firstTime, activity::validateInputs);
    }
}
