/*
 * Static helpers that start activities, open URLs, detect tablets and post fragment results. Given
 * a null Activity or Context, the starters do nothing and isTablet reports false.
 */
package us.zoom.proguard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager

object ActivityStartHelper {
    fun startActivity(activity: Activity?, intent: Intent) {
        activity?.startActivity(intent)
    }
}

object BrowserUtils {
    fun openUrl(context: Context?, url: String) {
        context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Starting an activity from a non-Activity Context needs a new task, or Android
            // rejects the start.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}

object DeviceUtils {
    /**
     * A 600 dp smallest width is the cut: 360 gives a phone, 720 a tablet.
     */
    fun isTablet(context: Context?) = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600
}

object FragmentRouteHelper {
    fun sendResult(key: String, value: String, fragmentManager: FragmentManager, requestKey: String) {
        fragmentManager.setFragmentResult(requestKey, bundleOf(key to value))
    }
}

class OpenLinkEvent(val url: String, val sessionId: String?)
