package ads

import android.app.Activity
import android.content.Context

/**
 * Static entry of the interstitial shown where a screen is left.
 */
object InterstitialAd2 {

    /** Shows the interstitial AdManager preloaded, if one loaded. */
    @JvmStatic
    fun show() {
        AdManager.show()
    }

    /** Gets the interstitial ready for the screen in context; with showNow it is shown at once. */
    @JvmStatic
    fun showAd(context: Context, showNow: Boolean) {
        // Only an Activity can host the ad, so another context preloads nothing; showNow still
        // shows an ad already loaded.
        if (context is Activity) {
            // Always preloads as for a free user.
            AdManager.preload(context, true)
        }
        if (showNow) {
            show()
        }
    }

    /** Interstitials close themselves; the stand-in ads leave nothing on screen to hide. */
    @JvmStatic
    fun hideAd() = Unit
}
