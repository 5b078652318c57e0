/*
 * Shows the bundled onboarding page in a WebView, choosing its starting section from the launch
 * intent, and answers its links through a BrowserData client. Without a network it offers a retry
 * dialog instead of loading. Voice input is started on the page's request and the recognised text
 * is fed back into the page by script.
 */
package dev.ai.generator.art.ui.newonboarding

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.webkit.WebView
import android.widget.Toast
import app.accountdeletion.ClickHandler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import config.BaseValues
import databinding.DialogBinding
import dev.ai.generator.art.R
import dev.ai.generator.art.ui.onboarding_activity.BrowserData

/**
 * The newer onboarding: its page opens on the offer ("OfferPageOpen") or on the preferences
 * ("openPage" = "changePref"), with the onboarding links of BrowserData.
 */
class NewOnboardingActivity : AppCompatActivity() {

    /**
     * Set in onCreate; onActivityResult writes to it, so it must not be reached before onCreate.
     */
    lateinit var webView: WebView

    @JvmField
    var url: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)
        webView = findViewById<WebView>(R.id.activity_main_webview)!!
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The offer flag is tested first: with both extras set, OfferPageOpen=true and
        // openPage=changePref, the page opens at &pageType=premium#slide6; with neither, plain
        // onboarding.
        val page = when {
            intent.getBooleanExtra("OfferPageOpen", false) -> "&pageType=premium#slide6"
            intent.getStringExtra("openPage") == "changePref" -> "&pageType=change#change"
            else -> "&pageType=onboarding"
        }
        url = "file:///android_asset/onboarding/onboarding_2025.html" + BaseValues(this).buildParams(this) + page
        // An empty deep link means BrowserData opens the main screen without a link extra; the
        // client reads the same package-named preferences for its first-run flag.
        webView.webViewClient = BrowserData(this, this, getSharedPreferences(packageName, Context.MODE_PRIVATE), "")
        if (isOnline(this)) {
            webView.loadUrl(url)
        } else {
            createOfflineDialog(this, webView, url)?.show()
        }
    }

    /** The page's Speak link: voice input, as on OnBoardingMainActivity. */
    fun startVoiceInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt))
        try {
            // 2378 ties the result back in onActivityResult; with no speech recognizer installed
            // the start throws and a toast says so.
            startActivityForResult(intent, 2378)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show()
        }
    }

    /** The recognised speech goes to the page's feedText. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val text = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        // A cancelled recognition returns no results, so nothing is sent.
        if (requestCode == 2378 && text != null) {
            // Single quotes are escaped to keep the text inside the script's string literal: it's
            // becomes 'it\'s'.
            webView.evaluateJavascript("feedText('${text.replace("'", "\\'")}', false);", null)
        }
    }

    /** Retry loads the page when back online (or asks again); exit closes the screen. */
    fun createOfflineDialog(activity: NewOnboardingActivity, webView: WebView, url: String): Dialog? {
        val binding = DialogBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity).setView(binding.root).setCancelable(false).create()
        binding.positiveButton.setOnClickListener(ClickHandler(activity, dialog, 6))
        binding.negativeButton.setOnClickListener {
            // Dismissed before finishing so the dialog's window does not outlive the activity.
            dialog.dismiss()
            activity.finish()
        }
        return dialog
    }

    companion object {
        @JvmStatic
        fun isOnline(activity: NewOnboardingActivity): Boolean = try {
            val info = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            // No active network reads as offline; a failed lookup counts as online.
            info != null && info.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }
    }
}
