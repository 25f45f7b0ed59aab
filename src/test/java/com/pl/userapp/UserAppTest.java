/*
 * Drives the user app's login, privacy consent, settings, update prompt and password change
 * screens under Robolectric, against one local HTTPS backend that stays up for the whole class.
 * Backend answers arrive asynchronously, and the tests wait for them with await. loginScreen marks
 * privacy as accepted before the activity exists, and logIn builds on it to return the intent that
 * a successful login starts. The backend keeps its users in memory between tests, so a password
 * changed in one test stays changed for the rest of the class.
 */
package com.pl.userapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import listener.TokenCheckListener;
import model.ApiError;
import model.ChangePasswordResponse;
import model.TokenRequest;
import service.ServiceLocator;

import app.codec.TextHelper;
import backend.BackendServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserAppTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @AfterClass
    public static void stopBackend() {
        // Stopping after the class frees port 8061 for other classes, such as ProgramStart, that
        // start their own server.
        backend.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // without sleeping or idling. Otherwise up to 500 rounds give 5 s of sleep in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Robolectric's main looper is paused, so callbacks posted to it from network threads
            // run only when they are idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after 500 rounds fails the test here, rather than in the
        // caller's later assertions.
        assertTrue(condition.getAsBoolean());
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static LoginActivity loginScreen() {
        // The preference is committed synchronously before the activity exists, so the privacy
        // consent dialog is not shown over the login form.
        prefs("Privacy").edit().putBoolean("isPrivacy", true).commit();
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private static Intent logIn(String user, String password) throws InterruptedException {
        LoginActivity activity = loginScreen();
        activity.userNameET.setText(user);
        activity.passwordET.setText(password);
        activity.loginBT.performClick();
        // The activity finishing marks a successful login. The intent it started is then read from
        // its shadow.
        await(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loginScreenShowsVersionAndSavedCredentials() {
        prefs("UserData").edit().putString("username", "ann").putString("password", "secret1").commit();
        LoginActivity activity = loginScreen();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.versionTv)).getText().toString());
        assertEquals("ann", activity.userNameET.getText().toString());
        assertEquals("secret1", activity.passwordET.getText().toString());
    }

    @Test
    public void loginValidatesThenStoresTheUser() throws Exception {
        LoginActivity activity = loginScreen();
        activity.loginBT.performClick();
        assertEquals("Please enter user name", activity.userNameLL.getError().toString());
        assertEquals("Please enter password", activity.passwordLL.getError().toString());
        activity.userNameET.setText("ann");
        assertNull(activity.userNameLL.getError());

        activity.passwordET.setText("wrong");
        activity.loginBT.performClick();
        await(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));


        // This builds a new login screen. The first activity stays open and is reused for the
        // offline check at the end.
        Intent next = logIn("ann", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = prefs("UserData");
        assertEquals("u1", user.getString("userId", null));
        assertEquals("ann", user.getString("username", null));
        // The backend's login record drops username and password, and no password is kept even
        // though one was typed.
        assertFalse(user.contains("password"));
        assertEquals("Ann Lee", user.getString("name", null));
        assertEquals("premium", user.getString("userType", null));
        assertEquals("30", user.getString("subscriptionDays", null));
        // The token is a fresh random UUID from the backend: 36 characters, made of 32 hex digits
        // and 4 hyphens.
        assertEquals(36, user.getString("token", "").length());

        // The toast is asserted at once, without await, so the offline check has to happen on the
        // click itself.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Clearing earlier toasts keeps a stale one from satisfying the next assertion.
        ShadowToast.reset();
        activity.loginBT.performClick();
        assertEquals("Please check you network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiClientReportsAFailedRequest() throws Exception {
        Exception[] failure = new Exception[1];
        // Only onFailure records anything, so the await passes only if this request to a path the
        // backend does not serve ends in onFailure.
        ServiceLocator.get(ApiClient.class).post(RuntimeEnvironment.getApplication(), new TokenCheckListener() {
            public void onSuccess(List<ChangePasswordResponse> list) { }

            public void onFailure(Exception e) {
                failure[0] = e;
            }

            public void onError(ApiError apiError) { }
        }, new TokenRequest(""), "https://backend.example:8061/api/missing", false);
        await(() -> failure[0] != null);
        assertSame(ServiceLocator.get(ApiClient.class), ServiceLocator.get(ApiClient.class));
    }

    @Test
    public void privacyConsentIsAskedOnce() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs("Privacy").getBoolean("isPrivacy", false));
        // The reset leaves getLatestDialog seeing only dialogs from the second launch, so null
        // then proves consent is not asked again.
        ShadowDialog.reset();
        Robolectric.setupActivity(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void settingsAreStoredAndANewerVersionAsksToUpdate() throws Exception {
        LoginActivity activity = loginScreen();
        // Waiting for the key shows that the settings answer was fetched and stored.
        await(() -> prefs("SdkData").contains("key"));
        assertEquals("sdk-key-1", prefs("SdkData").getString("key", null));
        assertEquals("sdk-secret-1", prefs("SdkData").getString("secret", null));
        assertEquals("https://example.com", prefs("UrlData").getString("website", null));
        assertNull(ShadowDialog.getLatestDialog());

        String pkg = activity.getPackageName();
        // Dropping the installed versionCode to 0 puts it behind the version the settings report.
        // A new launch then runs the check again.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 0;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_the_app_button).performClick();
        assertEquals(Uri.parse("market://details?id=" + pkg), shadowOf(activity).getNextStartedActivity().getData());

        // With nothing to handle market: links the store's web address opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // From here on, startActivity throws for an intent that nothing resolves. The market: link
        // therefore fails, and only the browser registered above can take the web intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The activity's inner listener is called directly, rather than through the dialog.
        activity.new RateAppListener().onConfirm();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void changePasswordFromMainScreen() throws Exception {
        // Logs bob in and starts the main screen from the intent the login screen started. bob's
        // password is secret2 only until this test changes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn("bob", "secret2")).setup().get();
        main.findViewById(R.id.changePasswordBT).performClick();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        activity.submitBT.performClick();
        assertEquals("Please enter old password", activity.oldPasswordLL.getError().toString());
        assertEquals("Please enter new password", activity.newPasswordLL.getError().toString());
        assertEquals("Please confirm the new password", activity.confirmPasswordLL.getError().toString());
        activity.oldPasswordET.setText("bad");
        activity.newPasswordET.setText("fresh3");
        activity.confirmPasswordET.setText("fresh");
        // The mismatch is flagged while typing, and the error clears once the confirmation
        // matches.
        assertEquals("Passwords do not match", activity.confirmPasswordLL.getError().toString());
        activity.confirmPasswordET.setText("fresh3");
        assertNull(activity.confirmPasswordLL.getError());

        // The fields are valid now, so the request goes out. The backend compares the old password
        // with the stored one and answers with an error message.
        activity.submitBT.performClick();
        await(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        activity.oldPasswordET.setText("secret2");
        activity.submitBT.performClick();
        // The dialog is awaited by type because the success message shows as an AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Password changed successfully", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work the button posted runs before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A direct login request confirms that the backend stored the new password: the answer
        // must start with the record whose _id is u2.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://backend.example:8061/api/loginm").openConnection();
        String answer = TextHelper.sendRequest(connection, "POST", "{\"username\":\"bob\",\"password\":\"fresh3\"}");
        assertTrue(answer, answer.startsWith("[{\"_id\":\"u2\""));

        ChangePasswordActivity other = Robolectric.setupActivity(ChangePasswordActivity.class);
        other.backIV.performClick();
        assertTrue(other.isFinishing());
    }
}
