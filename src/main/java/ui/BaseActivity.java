/*
 * A base class for activities that adds a connectivity check and a helper for starting another
 * activity by class.
 */
package ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * This method will return the status of network.
     */
    public boolean isNetworkAvailable() {
        // With no active network the info is null and the method returns false; otherwise it
        // returns the network's connected state.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void openActivity(Context context, Class<?> activityClass) {
        startActivity(new Intent(context, activityClass));
    }
}
