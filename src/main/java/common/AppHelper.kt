package common

import ads.AdManager
import ads.InterstitialAd2
import android.app.Activity
import android.content.Context

/**
 * Gets the interstitial ready before a screen's download; with showNow it is shown at once.
 */
class AppHelper {

    companion object {
        @JvmStatic
        fun prepare(context: Context, showNow: Boolean) {
            if (context is Activity) {
                AdManager.preload(context, true)
            }
            if (showNow) {
                InterstitialAd2.show()
            }
        }
    }
}
