/*
 * Shows the login form, fills it from saved credentials, and on each resume loads mobile settings
 * from the server. A successful login replaces the UserData preferences with the returned account
 * data and moves on to MainActivity. The settings response replaces the SdkData and UrlData
 * preferences and may raise a non-cancelable app-update dialog when the server reports a newer
 * version code. On first run a privacy dialog is shown until consent is stored in the Privacy
 * preferences. The nested listener classes are inner classes, so they use the activity's
 * preferences, package name and settingsResponse field directly.
 */
package com.pl.userapp;

import util.StringHelper;

import model.ApiError;
import model.LoginResponse;
import model.SettingsResponse;
import model.TokenRequest;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import api.ApiClient;
import dialogs.AgreeButtonClickListener;
import dialogs.AppUpdateDialog;
import dialogs.PrivacyDialog;
import dialogs.UpdateButtonClickListener;
import listener.ActionListener;
import listener.ApiListener;
import listener.SettingsListener;
import service.ServiceLocator;
import ui.BaseActivity;
import ui.LoginClickListener;
import ui.PasswordWatcher;
import ui.UserNameWatcher;

/**
 * This activity is used to log in
 */
public class LoginActivity extends BaseActivity implements ApiListener {

    /**
     * Public fields, filled in onCreate; the login click listener and the text watchers are given
     * this activity.
     */
    public EditText userNameET,passwordET;
    public com.google.android.material.textfield.TextInputLayout passwordLL, userNameLL;
    public boolean firstTime = false;
    /**
     * username and password start as the values saved in UserData, or empty strings when none are
     * stored.
     */
    public String username,password;
    public Button loginBT;
    public ProgressBar progressBar;
    /**
     * Holds the messaging instance token read in onCreate; it is not the server token saved by
     * onSuccess, which uses a local variable of the same name.
     */
    public String token;
    /**
     * Starts as an empty response and is replaced by the first element each time settings load.
     */
    public SettingsResponse settingsResponse = new SettingsResponse();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Subscribes this device to a messaging topic each time the screen is created.
        FirebaseMessaging.getInstance().subscribeToTopic("startv");

        // getToken may return null when no token has been issued yet; the value is only stored in
        // the field here.
        token = FirebaseInstanceId.getInstance().getToken();

        progressBar=findViewById(R.id.progressBar);
        loginBT = findViewById(R.id.loginBT);
        userNameET = findViewById(R.id.userNameET);
        passwordET = findViewById(R.id.passwordET);
        passwordLL = findViewById(R.id.passwordLL);
        userNameLL = findViewById(R.id.userNameLL);

        TextView versionNumber = findViewById(R.id.versionTv);

        // If the package lookup fails, version stays null and the label is built from that null
        // value.
        String version = null;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // For a version name of 2.1 the label reads "Version 2.1".
        versionNumber.setText(StringHelper.newBuilder("Version ").append(version).toString());

        loginBT.setOnClickListener(new LoginClickListener(this));

        userNameET.addTextChangedListener(new UserNameWatcher(this));

        passwordET.addTextChangedListener(new PasswordWatcher(this));

        /**
         * Get the values from shared preference
         * */
        SharedPreferences userDetails = getSharedPreferences("UserData", Context.MODE_PRIVATE);

        username = userDetails.getString("username", "");

        password = userDetails.getString("password", "");

        // Both saved values must be non-empty to prefill; a saved username with no password leaves
        // both fields blank.
        if (username != null && username.length() > 0 && password != null && password.length() > 0) {
            /**
             * Set the values in view
             * */
            userNameET.setText(username);
            passwordET.setText(password);
        }

        // The dialog appears until PrivacyConsentListener stores isPrivacy as true, after which
        // later launches skip it.
        if (!getSharedPreferences("Privacy", Context.MODE_PRIVATE).getBoolean("isPrivacy", false)) {

            /**
             * Privacy consent dialog
             * */

            PrivacyDialog privacyDialog = new PrivacyDialog(this,new PrivacyConsentListener());
            // Replace a dialog that is already shown
            Dialog previousDialog = privacyDialog.dialog;
            // The dialog field of the new PrivacyDialog is replaced here; any Dialog it already
            // held is dismissed first so it is not left showing.
            if (previousDialog != null) {
                previousDialog.dismiss();
            }
            privacyDialog.dialog = new Dialog(privacyDialog.context);
            privacyDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            privacyDialog.dialog.setContentView(R.layout.privacy_dialog);
            // Not cancelable, so the only way to close it is the agree button, whose listener is
            // given the PrivacyDialog.
            privacyDialog.dialog.setCancelable(false);
            // The transparent window background lets the layout draw its own background instead of
            // the default dialog frame.
            privacyDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ((Button) privacyDialog.dialog.findViewById(R.id.agree)).setOnClickListener(new AgreeButtonClickListener(privacyDialog));
            privacyDialog.dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ApiClient apiClient = ServiceLocator.get(ApiClient.class);

        // Settings are fetched on every resume, not just at creation, so returning to the screen
        // refreshes the stored SDK data and the version check.
        if (isNetworkAvailable()) {

            // The settings request carries an empty token string.
            TokenRequest settingsRequest = new TokenRequest("");

            // Results go to a SettingsLoadListener rather than to this activity, so settings
            // callbacks and login callbacks stay apart.
            apiClient.get(this, new SettingsLoadListener(), settingsRequest,
                    "https://backend.example:8061/api/setting/mobile", false);
        } else {
            Toast.makeText(LoginActivity.this, "Please check you network connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When we get the login success from the REST API
     */
    @Override
    public void onSuccess(List<LoginResponse> list) {
        // Only the first element is used; an empty list would throw IndexOutOfBoundsException.
        LoginResponse loginResponse = list.get(0);

        hideProgress();

        String id=loginResponse.get_id();
        String name=loginResponse.getName();
        String userType=loginResponse.getUserType();
        // This local token, from the server, shadows the field holding the messaging token; the
        // local one is what gets saved.
        String token=loginResponse.getToken();
        String subscriptionCheckUpDays=loginResponse.getSubscriptionDays();

        SharedPreferences preferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The clear is committed first, which wipes every UserData key, including a saved
        // password, before the new values go in.
        editor.clear();
        editor.commit();
        editor.putString("userId", id);
        // Saves the username field, not the text now in the form; the field holds whatever was
        // last assigned to it.
        editor.putString("username", username);
        editor.putString("name", name);
        editor.putString("userType", userType);
        editor.putString("token", token);
        editor.putString("subscriptionDays", subscriptionCheckUpDays);
        // The second commit writes the new values synchronously, so MainActivity can read them as
        // soon as it starts.
        editor.commit();

        openActivity(LoginActivity.this, MainActivity.class);

        // Finishing removes the login screen, so back from MainActivity does not return to it.
        finish();

    }

    /**
     * This method will be called when request fails.
     *
     */
    @Override
    public void onFailure(Exception e) {
        hideProgress();
        Toast.makeText(LoginActivity.this, "Could not log in, please try again", Toast.LENGTH_LONG).show();
    }

    /**
     * When the server sends back any type of error.
     */
    @Override
    public void onError(ApiError apiError) {
        hideProgress();
        Toast.makeText(LoginActivity.this,apiError.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * This method is used to validate all the input fields
     * */
    public final void validateInputs() {
        // Unlike the password screen there is no error flag here; only the field errors and
        // firstTime change.
        firstTime = true;

        String userName = userNameET.getText().toString().trim();
        String password = passwordET.getText().toString().trim();

        // Both fields are always checked, so both errors can show together; text of only spaces
        // counts as empty.
        if (userName.length() == 0) {
            userNameLL.setErrorEnabled(true);
            userNameLL.setError(getResources().getString(R.string.enter_user_name));
        } else {
            userNameLL.setError(null);
            userNameLL.setErrorEnabled(false);
        }

        if (password.length() == 0) {
            passwordLL.setErrorEnabled(true);
            passwordLL.setError(getResources().getString(R.string.password_error));
        } else {
            passwordLL.setError(null);
            passwordLL.setErrorEnabled(false);
        }
    }

    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * To get settings details
     */
    public class SettingsLoadListener implements SettingsListener {

        @Override
        public void onSuccess(List<SettingsResponse> list) {

            // Only the first settings element is read; an empty list throws
            // IndexOutOfBoundsException.
            settingsResponse = list.get(0);

            String sdkKey = settingsResponse.getSdkKey();
            String sdkSecret = settingsResponse.getSdkSecret();

            SharedPreferences preferences = getSharedPreferences("SdkData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Each preferences file is cleared and committed before the new values are written, so
            // keys from an earlier response do not survive.
            editor.clear();
            editor.commit();
            editor.putString("key", sdkKey);
            editor.putString("secret", sdkSecret);
            editor.commit();


            String website = settingsResponse.getWebsite();

            SharedPreferences urlPreferences = getSharedPreferences("UrlData", Context.MODE_PRIVATE);
            SharedPreferences.Editor urlEditor = urlPreferences.edit();
            urlEditor.clear();
            urlEditor.commit();
            urlEditor.putString("website", website);
            urlEditor.commit();

            /**
             * Get the app version
             * */
            int app_version = 0;

            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // versionCode is the integer build number compared below; if the lookup fails it
                // stays 0.
                app_version = pInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            /**
             * Compare the version from the settings with the application version. Show popup if the settings version is higher
             * */

            int androidVersionNumber = settingsResponse.getAndroidVersion();

            // A server version of 0 or less turns the check off. Example: server 12 and app 10
            // shows the dialog, server 10 and app 10 does not, and if the app version lookup
            // failed any positive server value shows it.
            if(androidVersionNumber > 0) {

                if (androidVersionNumber > app_version) {

                    /***
                     * Update App dialog
                     * */
                    AppUpdateDialog appUpdateDialog = new AppUpdateDialog(LoginActivity.this, new RateAppListener());
                    // Replace a dialog that is already shown
                    Dialog previousDialog = appUpdateDialog.dialog;
                    if (previousDialog != null) {
                        previousDialog.dismiss();
                    }
                    // As with the privacy dialog, any Dialog already held is dismissed and a new
                    // no-title, non-cancelable one is built with the update layout.
                    appUpdateDialog.dialog = new Dialog(appUpdateDialog.context);
                    appUpdateDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    appUpdateDialog.dialog.setContentView(R.layout.app_update_dialog);
                    appUpdateDialog.dialog.setCancelable(false);
                    appUpdateDialog.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    ((Button) appUpdateDialog.dialog.findViewById(R.id.rate_the_app_button)).setOnClickListener(new UpdateButtonClickListener(appUpdateDialog));
                    appUpdateDialog.dialog.show();
                }
            }
        }

        /**
         * Settings failures and server errors are ignored; the login form stays usable with
         * whatever SDK and URL data was stored before.
         */
        @Override
        public void onFailure(Exception e) {

        }

        @Override
        public void onError(ApiError apiError) {

        }
    }

    /**
     * To open play store app
     * */

    public class RateAppListener implements ActionListener {

        @Override
        public void onConfirm() {

            // The store link is built from this app's own package name.
            String appPackageName = getPackageName();

            try {
                // Tries the store app first; if no activity handles that URI,
                // ActivityNotFoundException is caught and the web page of the same listing is
                // opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    /**
     * Stores the privacy consent
     * */
    public class PrivacyConsentListener implements ActionListener {

        @Override
        public void onConfirm() {
            SharedPreferences preferences = getSharedPreferences("Privacy", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing first leaves isPrivacy as the only key in the Privacy file.
            editor.clear();
            editor.commit();
            editor.putBoolean("isPrivacy",true);
            editor.commit();
        }

    }

}
