/*
 * Shows a premium page from bundled web assets inside a WebView, with Hilt wiring for the
 * activity. onCreate first runs the Hilt setup and super.onCreate through injectActivity. It then
 * inflates the layout, sets a light or dark theme on the view model, opens shared preferences and
 * checks connectivity. When online, setUpWebView loads the asset page with language, theme and
 * stored preference values in its query string; when offline, a non-cancelable dialog offers retry
 * or exit. Back presses show an ad and log an analytics event.
 */
package dev.ai.generator.art.ui.premium

import ads.AdManager
import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import app.accountdeletion.ClickHandler
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.internal.GeneratedComponentManager
import com.google.firebase.ktx.Firebase
import databinding.DialogBinding
import databinding.PremiumBinding
import androidx.appcompat.app.AlertDialog
import timber.log.Timber
import onboarding.PermissionHelper
import config.BaseValues
import app.main.listeners.ExploreViewModel
import web.WebChromeClientImpl

class PremiumActivity : AppCompatActivity(),
    GeneratedComponentManager<Any> {

    /**
     * Set in injectActivity and cleared in onDestroy; it stays null when the application is not a
     * GeneratedComponentManager, and the null-aware calls on it then do nothing.
     */
    private var holder: SavedStateHandleHolder? = null
    override fun onDestroy() {
        super.onDestroy()
        holder?.clear()
    }

    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val lock = Any()
    private var injected = false

    init {
        addOnContextAvailableListener { inject() }
    }

    /**
     * Only sets the flag: the first call flips injected and later calls change nothing.
     */
    private fun inject() {
        if (!injected) {
            injected = true
        }
    }


    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Double-checked creation: the unlocked read returns an existing manager at once, and the
     * second null check inside synchronized stops two threads from each building one, so every
     * caller gets the same instance.
     */
    open fun componentManager(): ActivityComponentManager {
        return componentManager ?: synchronized(lock) {
            (componentManager ?: ActivityComponentManager(this).also {
                componentManager = it
            })
        }
    }

    /**
     * Wraps the default factory in Hilt's activity factory, so view models requested through it
     * can be built by Hilt, with the wrapped factory as the fallback.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(
            this,
            super.defaultViewModelProviderFactory
        )


    /**
     * Created on first access through the Hilt-wrapped factory; in onCreate that access comes
     * after injectActivity has run super.onCreate.
     */
    val viewModel: ExploreViewModel by viewModels (factoryProducer = { defaultViewModelProviderFactory })


    /**
     * Calls super.onCreate itself, so onCreate must call this first and must not call
     * super.onCreate again. When the application hosts a Hilt component, it keeps the saved-state
     * holder and, if the holder reports invalid, gives it the default creation extras.
     */
    private fun injectActivity(savedState: Bundle?) {
        super.onCreate(savedState)
        if (application is GeneratedComponentManager<*>) {
            val invalid = componentManager().savedStateHandleHolder.also { this.holder = it }.isInvalid
            if (invalid) {
                holder?.setExtras(defaultViewModelCreationExtras)
            }
        }
    }


    private var binding: PremiumBinding? = null
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        injectActivity(savedInstanceState)
        binding = PremiumBinding.inflate(layoutInflater, null, false)
        setContentView(binding?.root)
        // Masking keeps only the night bits; UI_MODE_NIGHT_UNDEFINED reaches the else branch, so
        // only an explicit night mode gives "dark".
        val uiMode = resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK

        when (uiMode) {
            Configuration.UI_MODE_NIGHT_YES -> {
                viewModel.theme = "dark"
            }
            Configuration.UI_MODE_NIGHT_NO -> {
                viewModel.theme = "light"
            }
            else -> {
                viewModel.theme = "light"
            }
        }
        // Must be assigned before setUpWebView runs, because that method reads prefsPlan and g
        // from this lateinit field.
        sharedPreferences = getSharedPreferences("photo.color.changer.editor", MODE_PRIVATE)
        // Remote WebView debugging is on only when the FLAG_DEBUGGABLE bit is set in
        // applicationInfo.
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        BaseValues(this, 3)
        helper = PermissionHelper(this, this)

        // Treated as connected when the check itself fails
        var connected = true
        try {
            val cm =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo means there is no active network, and the code treats that
            // as offline.
            val networkInfo = cm.activeNetworkInfo
            connected = networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (connected) {
            setUpWebView()
        } else {
            // Built only when offline. setCancelable(false) stops back presses and outside taps
            // from closing it, so the user must pick one of the two buttons.
            val dialogView = DialogBinding.inflate(layoutInflater, null, false)

            // Set up dialog
            val dialog = AlertDialog.Builder(this)
                .setView(dialogView.root)
                .setCancelable(false)
                .create()

            // Retry button
            dialogView.positiveButton.setOnClickListener {
                dialog.dismiss()
                // Loads again directly, without repeating the connectivity check.
                setUpWebView()
            }

            // Exit button
            dialogView.negativeButton.setOnClickListener(ClickHandler(this, dialog, 7))
            dialog.show()
        }

    }



    /**
     * super.onBackPressed runs first, so the ad and the "page_drop" event tagged with this page's
     * name come after the default back handling, which normally finishes the activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AdManager.show()
        val bundle = Bundle()
        bundle.putString("page_name", "PremiumActivtiy")
        analytics.logEvent("page_drop", bundle)

    }


    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var helper: PermissionHelper


    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        // Returns without loading if binding is null; it is set only in onCreate and never
        // cleared.
        val webView = binding?.webView ?: return
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        //web settings
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = false
        webSettings.allowUniversalAccessFromFileURLs = true
        webSettings.blockNetworkLoads = false
        // LOAD_NO_CACHE makes each load fetch content instead of reusing cached copies.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webView.webViewClient = PremiumWebViewClient(webView, this)
        webView.webChromeClient = WebChromeClientImpl(3)
        "file:///android_asset/ai-anime-art-web/anime-premium-page/premium.html?appname=photo.color.changer.editor"
            .apply {
                // Logs the same URL that loadUrl builds below. Example: night mode, language "en",
                // and neither prefsPlan nor g stored gives a query ending
                // "&lang=en&dark&simcountry=in&versioncode=16&nameofapp=Photo
                // Colorizer&prefs=&g=woman". The theme is a bare token, not a key=value pair.
                Timber.d("${this}&lang=${viewModel.appPreferences.language}&${viewModel.theme}&" +
                        "simcountry=in" +
                        "&versioncode=" +
                        "16" +
                        "&nameofapp=Photo Colorizer&prefs=${sharedPreferences.getString("prefsPlan","")}&g=${sharedPreferences.getString("g","woman")}"
                )

            }

            "file:///android_asset/ai-anime-art-web/anime-premium-page/premium.html?appname=photo.color.changer.editor"
                .let { webView.loadUrl("${it}&lang=${viewModel.appPreferences.language}&${viewModel.theme}&" +
                        "simcountry=in" +
                        "&versioncode=" +
                        "16" +
                        "&nameofapp=Photo Colorizer&prefs=${sharedPreferences.getString("prefsPlan","")}&g=${sharedPreferences.getString("g","woman")}"
                )
                }

    }

    /**
     * Created lazily on first use, which in this class happens in onBackPressed.
     */
    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }

}
