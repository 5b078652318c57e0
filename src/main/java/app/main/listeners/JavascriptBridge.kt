package app.main.listeners

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import preferences.AppPreferences

/**
 * The "AndroidBridge" object of the web pages: page actions go to onAction with the image they
 * concern (fav, remove-fav) or an empty one (the home page's callbacks), image links to onImageLink.
 */
class JavascriptBridge(
    private val context: Context,
    private val webView: WebView,
    private val appPreferences: AppPreferences,
    private val onAction: (String, String) -> Unit,
    private val onImageLink: (String) -> Unit
) {

    /**
     * For screens that need only the action: the image argument is dropped.
     */
    constructor(
        context: Context,
        webView: WebView,
        appPreferences: AppPreferences,
        onCallback: (String) -> Unit,
        onImageLink: (String) -> Unit
    ) : this(context, webView, appPreferences, { action, _ -> onCallback(action) }, onImageLink)

    /**
     * The page calls these on a WebView background thread, not the main thread; onAction and
     * onImageLink must switch threads before touching views.
     */
    @JavascriptInterface
    fun postAction(action: String, base64ImageString: String) = onAction(action, base64ImageString)

    @JavascriptInterface
    fun showPremiumDialog() = onAction(CALLBACK_SHOW_PREMIUM_DIALOG, "")

    @JavascriptInterface
    fun generate() = onAction(CALLBACK_GENERATE, "")

    @JavascriptInterface
    fun reload() = onAction(CALLBACK_RELOAD, "")

    @JavascriptInterface
    fun loadImageLink(imageLink: String) = onImageLink(imageLink)

    companion object {
        const val CALLBACK_SHOW_PREMIUM_DIALOG = "showPremiumDialog"
        const val CALLBACK_GENERATE = "generate"
        const val CALLBACK_RELOAD = "reload"
    }
}
