/*
 * Intercepts link loads in the premium WebView and returns true for the links it handles, so the
 * WebView does not load them. A close-premium link finishes the activity. A /premium/monthly link
 * starts a monthly purchase, and a buylifetime link or any other /premium/ link starts a lifetime
 * purchase. Each product id is read from shared preferences, with a built-in default.
 */
package dev.ai.generator.art.ui.premium

import android.app.Activity
import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import onboarding.PermissionHelper

/**
 * Handles the premium page's links: /premium/{plan} and buylifetime buy through Play Billing,
 * close-premium closes the screen.
 */
open class PremiumWebViewClient(private val webView: WebView?, private val activity: Activity) : WebViewClient() {

    /**
     * Lazy, so the billing helper is only built when the first purchase link is tapped.
     */
    private val helper by lazy { PermissionHelper(activity, activity) }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        // The same preferences file that PermissionHelper writes its purchase flags to.
        val prefs = activity.getSharedPreferences("photo.color.changer.editor", Context.MODE_PRIVATE)
        return when {
            url.contains("close-premium") -> {
                activity.finish()
                true
            }
            // Must be tested before the generic /premium/ branch below, which would otherwise
            // catch monthly links too.
            url.contains("/premium/monthly") -> {
                helper.purchase(activity, prefs.getString("monthly_premiumId", "monthly_premium_ios4"), "monthly")
                true
            }
            // Catch-all for plan links; for example, /premium/yearly lands here and buys the
            // lifetime product.
            url.contains("buylifetime") || url.contains("/premium/") -> {
                helper.purchase(activity, prefs.getString("lifeTime_premiumId", "rstream_premium__iap_ios4"), "lifetime")
                true
            }
            else -> false
        }
    }
}

/** The remote paywall's links, handled as on the bundled page. */
class PremiumNewWebViewClient(webView: WebView, activity: PremiumNewActivity) : PremiumWebViewClient(webView, activity)
