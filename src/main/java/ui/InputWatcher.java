/*
 * Adapts TextWatcher so that only afterTextChanged acts. The other two callbacks stay empty.
 */
package ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.BooleanSupplier;

/**
 * Once the user has submitted, each edit runs the validation again.
 */
public class InputWatcher implements TextWatcher {

    private final BooleanSupplier submitted;
    private final Runnable validate;

    public InputWatcher(BooleanSupplier submitted, Runnable validate) {
        this.submitted = submitted;
        this.validate = validate;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag is read on every edit, so it reflects the activity's current state, not its
        // state when the watcher was built.
        if (submitted.getAsBoolean()) {
            validate.run();
        }
    }
}
