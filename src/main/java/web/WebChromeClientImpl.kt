package web

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import timber.log.Timber

/** The web screens' chrome client: passes the page's console to the log. */
class WebChromeClientImpl(private val kind: Int) : WebChromeClient() {

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        Timber.d("page %d: %s", kind, consoleMessage?.message())
        // Returning true marks the message handled, so WebView does not log it a second time.
        return true
    }
}
