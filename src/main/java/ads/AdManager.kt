/*
 * Keeps at most one loaded interstitial in process-wide state. preload starts a load only for free
 * users while none is held, and its callback stores or clears the ad. show gives the held ad to
 * the last remembered activity, dropping it first so a loaded ad is shown once.
 */
package ads

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.lang.ref.WeakReference

/**
 * The interstitial shown when a screen is left: preloaded for free users, shown on back.
 */
class AdManager {

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
        private var interstitialAd: InterstitialAd? = null
        /**
         * Weak, so holding it does not keep a finished activity alive; show does nothing once it
         * has been cleared.
         */
        private var activity: WeakReference<Activity>? = null

        @JvmStatic
        fun preload(activity: Activity, isFreeUser: Boolean) {
            if (!isFreeUser || interstitialAd != null) return
            this.activity = WeakReference(activity)
            InterstitialAd.load(activity, AD_UNIT_ID, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            })
        }

        /** Shows the preloaded interstitial, if one loaded. */
        @JvmStatic
        fun show() {
            val ad = interstitialAd ?: return
            val host = activity?.get() ?: return
            interstitialAd = null
            ad.show(host)
        }
    }
}
