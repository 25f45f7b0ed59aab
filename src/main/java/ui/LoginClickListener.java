/*
 * Handles the login button. It reads trimmed credentials and, when both are non-empty and a
 * network is connected, stores them on the activity. It then shows the progress bar and posts a
 * LoginRequest through the shared ApiClient.
 */
package ui;

import android.view.View;
import android.widget.Toast;

import com.pl.userapp.LoginActivity;

import api.ApiClient;
import model.LoginRequest;
import service.ServiceLocator;

/**
 * Validates the inputs and sends the login request.
 */
public class LoginClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    public LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Runs first, so validation happens even when the click returns early below.
        activity.validateInputs();

        String userName = activity.userNameET.getText().toString().trim();
        String password = activity.passwordET.getText().toString().trim();

        // Input made only of whitespace trims to empty and stops here, so no request is sent.
        if (userName.length() == 0 || password.length() == 0) {
            return;
        }
        if (!activity.isNetworkAvailable()) {
            Toast.makeText(activity, "Please check you network connection", Toast.LENGTH_LONG).show();
            return;
        }
        // The credentials are stored on the activity only when a request is actually about to go
        // out.
        activity.username = userName;
        activity.password = password;
        activity.progressBar.setVisibility(View.VISIBLE);
        // The activity itself is the ApiListener, so the reply reaches its callbacks on the main
        // thread.
        ServiceLocator.get(ApiClient.class).post(activity, activity, new LoginRequest(userName, password, activity.token),
                "https://backend.example:8061/api/loginm", false);
    }
}
