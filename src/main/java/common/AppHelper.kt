package common

import ads.InterstitialAd2
import android.content.Context

/**
 * Gets the interstitial ready before a screen's download; with showNow it is shown at once.
 */
class AppHelper {

    companion object {
        @JvmStatic
        fun prepare(context: Context, showNow: Boolean) = InterstitialAd2.showAd(context, showNow)
    }
}
