/*
 * Shows a premium paywall in a WebView and picks the page address at run time. injectActivity runs
 * super.onCreate and the Hilt saved-state setup. onCreate then inflates the layout, sets a light
 * or dark theme on the view model, opens preferences, keeps a BaseValues for building the query
 * string and checks connectivity. setUpWebView loads either a fixed paywall address or a random
 * entry from a JSON list stored under PREMIUM_URLS, each followed by BaseValues parameters and the
 * theme. onResume applies the stored language to the default Locale and the resources on every
 * resume.
 */
package dev.ai.generator.art.ui.premium

import ads.AdManager
import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import app.accountdeletion.ClickHandler
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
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
import java.util.Locale
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import timber.log.Timber
import onboarding.PermissionHelper
import config.BaseValues
import app.main.listeners.ExploreViewModel
import web.WebChromeClientImpl

class PremiumNewActivity : AppCompatActivity(),
    GeneratedComponentManager<Any> {


    /**
     * Kept so onDestroy can clear it; it stays null unless the application is a
     * GeneratedComponentManager.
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

    private fun inject() {
        if (!injected) {
            injected = true
        }
    }


    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * The unlocked read is the fast path; the re-check inside synchronized makes sure only one
     * ActivityComponentManager is ever stored.
     */
    open fun componentManager(): ActivityComponentManager {
        return componentManager ?: synchronized(lock) {
            (componentManager ?: ActivityComponentManager(this).also {
                componentManager = it
            })
        }
    }

    /**
     * Hilt's factory wraps the default one, which serves view models Hilt does not provide.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(
            this,
            super.defaultViewModelProviderFactory
        )


    val viewModel: ExploreViewModel by viewModels (factoryProducer = { defaultViewModelProviderFactory })


    /**
     * Replaces the direct super.onCreate call, so onCreate must call it first and exactly once. If
     * the holder is invalid, it receives the default view-model creation extras.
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
        // UI_MODE_NIGHT_UNDEFINED falls to the else branch, so only explicit night mode selects
        // "dark".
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
        // Read later by setUpWebView for prefsPlan and g in the fallback URL, so it must be set
        // before either setUpWebView call.
        sharedPreferences = getSharedPreferences("photo.color.changer.editor", MODE_PRIVATE)
        WebView.setWebContentsDebuggingEnabled(
            (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        // Kept in mBaseValues because setUpWebView builds its query string with buildParams. It is
        // assigned before both setUpWebView paths, including the later retry, so the lateinit read
        // never runs too early.
        mBaseValues = BaseValues(this, 3)
        helper = PermissionHelper(this, this)

        // Treated as connected when the check itself fails
        var connected = true
        try {
            val cm =
                getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // No active network, shown as a null activeNetworkInfo, counts as offline.
            connected = networkInfo != null && networkInfo.isConnected
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (connected) {
            setUpWebView()
        } else {
            // Non-cancelable, so only Retry, which loads again without rechecking, or Exit can
            // close it.
            val dialogView = DialogBinding.inflate(layoutInflater, null, false)

            // Set up dialog
            val dialog = AlertDialog.Builder(this)
                .setView(dialogView.root)
                .setCancelable(false)
                .create()

            // Retry button
            dialogView.positiveButton.setOnClickListener {
                dialog.dismiss()
                setUpWebView()
            }

            // Exit button
            dialogView.negativeButton.setOnClickListener(ClickHandler(this, dialog, 8))
            dialog.show()
        }

    }

    private lateinit var mBaseValues: BaseValues

    /**
     * The ad and the "page_drop" event run after super.onBackPressed, which normally finishes the
     * activity.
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
        // binding is set only in onCreate, so this returns early only if the method runs before
        // inflation.
        val webView = binding?.webView ?: return
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        //web settings
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = false
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.blockNetworkLoads = false
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webView.webViewClient = PremiumNewWebViewClient(webView, this)
        webView.webChromeClient = WebChromeClientImpl(4)
        // Reads PREMIUM_URLS from viewModel.appPreferences.prefs, not from the sharedPreferences
        // field. When it is missing or empty, the built-in address is used with buildParams, the
        // bare theme token, and prefs and g defaulting to "" and "woman".
        if (viewModel.appPreferences.prefs.getString("PREMIUM_URLS",null).isNullOrEmpty()) {
            "https://paywall.example${mBaseValues.buildParams(this)}&${viewModel.theme}&prefs=${sharedPreferences.getString("prefsPlan","")}&g=${sharedPreferences.getString("g","woman")}"
                .let { Timber.d(it) }
            webView.loadUrl("https://paywall.example${mBaseValues.buildParams(this)}&${viewModel.theme}&prefs=${sharedPreferences.getString("prefsPlan","")}&g=${sharedPreferences.getString("g","woman")}"
            )
        } else {
            // The stored value must decode to a JSON array of strings. Malformed JSON makes
            // decodeFromString throw, and an empty array makes random() throw. Each call picks an
            // entry at random, so a retry may load a different address. For example, ["a","b"] in
            // night mode loads a or b, then the buildParams output, then "&dark".
            Json.decodeFromString<List<String>>(viewModel.appPreferences.prefs.getString("PREMIUM_URLS",null)!!).random().apply {
                ("${this}${mBaseValues.buildParams(this@PremiumNewActivity)}&${viewModel.theme}" +
                                            "}")
                    .let { Timber.d(it) }
                // Inside apply, this is the chosen URL string, so the activity has to be passed as
                // this@PremiumNewActivity. This branch appends no prefs or g values, and the
                // return leaves setUpWebView with loadUrl's Unit.
                return webView.loadUrl(
                    "${this}${mBaseValues.buildParams(this@PremiumNewActivity)}&${viewModel.theme}"

                )
            }

        }

    }

    /**
     * Created lazily on first use, in onBackPressed.
     */
    private val analytics: FirebaseAnalytics by lazy { Firebase.analytics }


    /**
     * Runs on every resume, so a language changed elsewhere takes effect when the user returns
     * here; orEmpty() turns a null language into an empty tag.
     */
    override fun onResume () {
        super.onResume()
        Locale.setDefault(Locale(viewModel.appPreferences.language.orEmpty()))
        val config = resources.configuration
        config.setLocale(Locale(viewModel.appPreferences.language.orEmpty()))
        // Updates this activity's resources in place; views already inflated keep the text they
        // were given until they are set again.
        resources.updateConfiguration(config, resources.displayMetrics)

        // The application-wide locale is set from TIRAMISU on. On older versions, only the
        // default Locale and the resource configuration above change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(viewModel.appPreferences.language.orEmpty()))
        }

    }
}
