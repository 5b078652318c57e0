package ads

/**
 * Static entry of the interstitial shown where a screen is left.
 */
object InterstitialAd2 {

    /** Shows the interstitial AdManager preloaded, if one loaded. */
    @JvmStatic
    fun show() {
        AdManager.load()
    }

    /** Interstitials close themselves; the stand-in ads leave nothing on screen to hide. */
    @JvmStatic
    fun hideAd() = Unit
}
