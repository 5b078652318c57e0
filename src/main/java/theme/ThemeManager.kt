/*
 * Reads the app config and paints the status bar with its primary button colour. A missing config
 * leaves the bar unchanged, and a colour string that parseColor rejects is caught and printed.
 */
package theme

import android.app.Activity
import android.graphics.Color
import helpers.AppConfigLoader
import javax.inject.Inject

/** Colours the status bar with the app's primary colour. */
class ThemeManager @Inject constructor() {

    fun apply(activity: Activity) {
        try {
            AppConfigLoader(activity).load()?.let {
                activity.window.statusBarColor = Color.parseColor(it.buttonColors.primary)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
