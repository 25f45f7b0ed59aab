/*
 * Reads and writes booleans in the zm_preferences file, which is fetched through the application
 * instance on every call. Calls made before the application is created throw. Writes use apply, so
 * they are saved in the background.
 */
package us.zoom.libtools.storage

import com.belrozo.videobox.VideoBoxApplication

/** The app's preferences. */
object PreferenceUtil {
    private val preferences get() = VideoBoxApplication.getNonNullInstance().getSharedPreferences("zm_preferences", 0)

    fun readBooleanValue(key: String, defaultValue: Boolean) = preferences.getBoolean(key, defaultValue)

    fun saveBooleanValue(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
