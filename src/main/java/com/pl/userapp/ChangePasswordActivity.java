/*
 * Lets a signed-in user change their password: three text fields feed validateInputs, and a tap on
 * submit either shows missing or mismatched input or posts the old and new password with the
 * stored user id and token. The hasError and firstTime flags are public fields on the activity,
 * which is handed to each text watcher. Once the request is sent a progress bar is shown, and
 * whichever of onSuccess, onFailure or onError runs hides it again. A success with a message ends
 * in a non-cancelable dialog whose Ok button closes the screen.
 */
package com.pl.userapp;

import util.StringHelper;

import model.ApiError;
import model.ChangePasswordRequest;
import model.ChangePasswordResponse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import api.ApiClient;
import listener.TokenCheckListener;
import service.ServiceLocator;
import ui.BaseActivity;
import ui.ConfirmPasswordWatcher;
import ui.NewPasswordWatcher;
import ui.OldPasswordWatcher;

/**
* This activity is used to change password
**/
public class ChangePasswordActivity extends BaseActivity implements TokenCheckListener {

    /**
     * Fields are public and set in onCreate, so none may be used before setContentView and the
     * lookups below have filled them.
     */
    public EditText newPasswordET,oldPasswordET,confirmPasswordET;
    public com.google.android.material.textfield.TextInputLayout newPasswordLL, oldPasswordLL,confirmPasswordLL;
    public ImageView backIV;
    public Button submitBT;
    /**
     * hasError starts true, so the first tap on submit, before any validation has run, goes to
     * validateInputs rather than to the network; firstTime becomes true once validateInputs has
     * run.
     */
    public boolean firstTime = false,hasError = true;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or each lookup returns null.
        setContentView(R.layout.activity_change_password);

        backIV = findViewById(R.id.backIMV);
        submitBT = findViewById(R.id.submitBT);
        newPasswordET = findViewById(R.id.newPasswordET);
        oldPasswordET = findViewById(R.id.oldPasswordET);
        newPasswordLL = findViewById(R.id.newPasswordLL);
        oldPasswordLL = findViewById(R.id.oldPasswordLL);
        confirmPasswordLL = findViewById(R.id.confirmPasswordLL);
        progressBar = findViewById(R.id.progressBar);

        confirmPasswordET = findViewById(R.id.confirmPasswordET);

        // Each watcher gets this activity as its only argument.
        oldPasswordET.addTextChangedListener(new OldPasswordWatcher(this));

        newPasswordET.addTextChangedListener(new NewPasswordWatcher(this));

        confirmPasswordET.addTextChangedListener(new ConfirmPasswordWatcher(this));

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                finish();
            }
        });

        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Sends the request only when the inputs have no errors
                 */
                if(!hasError)
                {
                    ApiClient apiClient = ServiceLocator.get(ApiClient.class);

                    // Both values are trimmed, so "  abc " is sent as "abc" and an entry of only
                    // spaces counts as empty.
                    final String oldPassword = oldPasswordET.getText().toString().trim();

                    final String newPassword = newPasswordET.getText().toString().trim();

                    // The confirm field is not read here; only old and new are sent, and if either
                    // is empty after trimming the fields are validated instead.
                    if(oldPassword != null && oldPassword.length() > 0 && newPassword != null && newPassword.length() > 0){
                        if (isNetworkAvailable()) {

                            // User id and token come from the UserData preferences that the login
                            // screen writes; a missing key yields an empty string, which is still
                            // sent.
                            String userId = getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("userId","");

                            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(userId,oldPassword,newPassword,getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("token",""));
                            // The bar is shown before the call so that each of the three callbacks
                            // below can hide it.
                            progressBar.setVisibility(View.VISIBLE);
                            // The activity is passed in both positions; it implements
                            // TokenCheckListener, whose callbacks are the methods below.
                            apiClient.post(ChangePasswordActivity.this, ChangePasswordActivity.this, changePasswordRequest,
                                        "https://backend.example:8061/api/change-passwordm",false);
                        } else {
                            // With no active connection nothing is sent and the progress bar stays
                            // hidden.
                            Toast.makeText(ChangePasswordActivity.this, "Please check you network connection", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        /**
                         * Validates all the input fields and shows errors if any.
                         * */
                        validateInputs();
                    }
                }else {
                    /**
                     * Validates all the input fields and shows errors if any.
                     * */
                    validateInputs();
                }
            }
        });

    }

    /**
     * This method will be called when request fails.
     *
     */
    @Override
    public void onFailure(Exception e) {
        // Hides the progress bar first so the form can be used again, then reports a generic
        // failure.
        hideProgress();
        Toast.makeText(ChangePasswordActivity.this, "Could not change the password, please try again", Toast.LENGTH_LONG).show();
    }

    /**
     * When the server sends back any type of error.
     */
    @Override
    public void onError(ApiError apiError) {
        hideProgress();
        // Shows the message text exactly as carried in the ApiError.
        Toast.makeText(ChangePasswordActivity.this,apiError.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * When we get the success from the REST API, the server message is shown
     * and the activity is closed once it is confirmed.
     */
    @Override
    public void onSuccess(List<ChangePasswordResponse> list) {
        hideProgress();
        // Only the first element is read; an empty list would throw IndexOutOfBoundsException
        // here.
        ChangePasswordResponse changePasswordResponse = list.get(0);

        // A null or empty message shows nothing and leaves the activity open; only a non-empty
        // message leads to the dialog and to finish.
        if(changePasswordResponse.getMessage() != null && !changePasswordResponse.getMessage().equalsIgnoreCase("")) {
            AlertDialog alertDialog = new AlertDialog.Builder(ChangePasswordActivity.this).create();
            alertDialog.setMessage(StringHelper.newBuilder("")
                    .append(changePasswordResponse.getMessage()).toString());
            alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Not cancelable, so back or an outside tap cannot dismiss it; Ok is the only way out,
            // and it closes the activity.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }


    /**
     * This method will return the status of network.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // turns into false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * This method is used to validate all the input fields
     * */
    public final void validateInputs() {
        // Marks that a full validation has taken place.
        firstTime = true;
        String oldPassword = oldPasswordET.getText().toString().trim();
        String newPassword = newPasswordET.getText().toString().trim();
        String confirmPassword = confirmPasswordET.getText().toString().trim();

        // All three fields are checked even when an earlier one fails, so every problem shows at
        // once, each on its own TextInputLayout.
        if (oldPassword.length() == 0) {
            hasError = true;
            oldPasswordLL.setErrorEnabled(true);
            oldPasswordLL.setError(getResources().getString(R.string.enter_old_pass));
        } else {
            hasError = false;
            oldPasswordLL.setError(null);
            oldPasswordLL.setErrorEnabled(false);
        }

        if (newPassword.length() == 0) {
            hasError = true;
            newPasswordLL.setErrorEnabled(true);
            newPasswordLL.setError(getResources().getString(R.string.enter_new_pass));
        } else {
            hasError = false;
            newPasswordLL.setError(null);
            newPasswordLL.setErrorEnabled(false);
        }

        if (confirmPassword.length() == 0) {
            hasError = true;
            confirmPasswordLL.setErrorEnabled(true);
            confirmPasswordLL.setError(getResources().getString(R.string.enter_confirm_pass));
        }else {
            /**
             * Checks whether the confirmed password matches the new password. If not, shows an error.
             * */
            if(confirmPassword.equals(newPassword)){
                hasError = false;
                confirmPasswordLL.setError(null);
                confirmPasswordLL.setErrorEnabled(false);
            }else
            {
                hasError = true;
                confirmPasswordLL.setErrorEnabled(true);
                confirmPasswordLL.setError(getResources().getString(R.string.password_not_match));
            }
        }
    }

    /**
     * To hide the progress.
     */
    public final void hideProgress() {
        // GONE rather than INVISIBLE, so the bar takes no layout space.
        progressBar.setVisibility(View.GONE);
    }

}
