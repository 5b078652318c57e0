/*
 * Hosts a page from the app's assets in a WebView and drives it from native code. The page reaches
 * onGenerateClick, onReloadClick and showPremiumDialog through a JavascriptBridge callback, and
 * the fragment answers by calling page functions through javascript: URLs. Paid status comes from
 * flags in a private SharedPreferences file plus usage counters in appPreferences.
 * updatePremiumState turns these into isPremium and showAds on the activity-scoped
 * ExploreViewModel before each gate check and before onResume hands them to loadPage.
 * onViewCreated must run first: it assigns the lateinit fields and, once a network check passes,
 * builds the WebView through checkNetworkAndLoad and setUpWebView. Picking, saving and sharing
 * media go through activity-result launchers, a storage-permission check and HistoryMediaTask,
 * while ads are loaded into two nullable fields that showRewardedAd consumes.
 */
package dev.ai.generator.art.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.core.os.LocaleListCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import config.BaseValues
import coil.load
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.remoteConfig
import databinding.DialogBinding
import databinding.DialogCustomBinding
import databinding.DialogImageBinding
import databinding.DialogLimitBinding
import databinding.DialogLoadingBinding
import databinding.DialogRatingBinding
import databinding.FragmentHomeBinding
import dev.ai.generator.art.R
import dev.ai.generator.art.data.model.GenerateImageData
import dev.ai.generator.art.ui.premium.PremiumActivity
import dev.ai.generator.art.ui.premium.PremiumNewActivity
import dev.ai.generator.art.ui.pushnotisidebyside.PushNotiSideBySideActivity
import app.main.listeners.ExploreViewModel
import app.main.listeners.JavascriptBridge
import app.accountdeletion.ClickHandler
import app.history.download.HistoryMediaTask
import common.ImageMessage
import dev.ai.generator.art.data.model.DownloadAllImageResponse
import dev.ai.generator.art.data.model.DownloadResponse
import favourites.FavouritesAction
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import com.google.modernstorage.permissions.RequestAccess
import com.google.modernstorage.permissions.StoragePermissions
import com.google.modernstorage.permissions.StoragePermissions.Action
import com.google.modernstorage.permissions.StoragePermissions.CreatedBy
import com.google.modernstorage.permissions.StoragePermissions.FileType
import org.json.JSONObject
import onboarding.PermissionHelper
import timber.log.Timber

/**
 * Request code that startVoiceInput sends through speechRequestCode; onActivityResult acts on a
 * result only when the code matches this value and the result is RESULT_OK.
 */
private const val REQ_SPEECH_TO_TEXT = 10

class HomeFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; outside that window the binding getter
     * below throws.
     */
    private var _binding: FragmentHomeBinding? = null
    /**
     * Holds the most recent no-internet dialog so onDestroyView can dismiss it; each call to
     * showNoInternetDialog overwrites it.
     */
    private var noInternetDialog: AlertDialog? = null
    /**
     * Filled by the load callback in initAds and set back to null when loading fails;
     * showRewardedAd checks it before the interstitial.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Filled by initAds and by the fallback load in showRewardedAd; onGenerateClickInterstitial
     * shows it only when it is non-null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Activity-scoped, so isPremium, showAds, mode, theme and pageUrl are shared with the hosting
     * activity rather than owned by this fragment.
     */
    val viewModel: ExploreViewModel by activityViewModels()
    /**
     * Assigned in onViewCreated; updatePremiumState and every gate method read it, so calling any
     * of them before then throws UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferences: SharedPreferences
    lateinit var baseValues: BaseValues
    lateinit var permissionHelper: PermissionHelper

    /**
     * Lazy because field initializers run before the fragment has a context; the first use comes
     * from checkPermissionsThen, after attach.
     */
    private val permissionState by lazy { StoragePermissions(requireContext()) }

    // ============================ SELECT MEDIA =========================
    private val imageLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let { uploadImage(it) }
    }

    /**
     * Same single-item picker contract as imageLauncher, and it also feeds each chosen uri to
     * uploadImage.
     */
    val documentLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> uri?.let { uploadImage(it) }
    }

    /**
     * Multi-select picker used by launchCameraPicker; each returned uri is uploaded separately,
     * and a cancelled pick gives an empty list, so nothing is uploaded.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia()
    ) { uris -> uris.forEach { uploadImage(it) }
    }

    /**
     * The grant result is ignored, so a request made from checkPermissionsThen never runs the
     * pending action; the user has to start it again once access is granted.
     */
    private val permissionsLauncher = registerForActivityResult(
        RequestAccess()
    ) {
    }

    /**
     * The !! makes any access between onDestroyView and the next onCreateView throw a
     * NullPointerException.
     */
    val binding get() = _binding!!

    /**
     * Fetched and activated on every onResume; this class never reads any value from it.
     */
    private val remoteConfig by lazy {
        Firebase.remoteConfig
    }

    /**
     * Used only for the premium_triggered event in onReloadClick.
     */
    val analytics by lazy { Firebase.analytics }


    /**
     * Runs after onViewCreated has assigned sharedPreferences, which updatePremiumState needs.
     */
    override fun onResume() {
        super.onResume()
        // While AI_ART_REMOVE_ERROR is set, the page's removeError runs on every resume.
        if (viewModel.appPreferences.prefs.getBoolean("AI_ART_REMOVE_ERROR", false)) {
            with(binding.webView) {
                loadUrl("javascript:removeError()");
            }
        }
        // Refreshes isPremium and showAds so that loadPage receives the current values, passed as
        // JS arguments in the order showAds, isPremium, loadPageOption.
        updatePremiumState()
        binding.webView.loadUrl("javascript:loadPage(${viewModel.showAds},${viewModel.isPremium},${viewModel.appPreferences.loadPageOption()})")
        Timber.d("javascript:loadPage(${viewModel.showAds},${viewModel.isPremium},${viewModel.appPreferences.loadPageOption()})")

        // Daily rollover: CURRENT_DATE holds LocalDate.toString() of the last day seen, and a
        // stored null on the very first run also counts as a new day.
        if (viewModel.appPreferences.prefs.getString(
                "CURRENT_DATE", null
            ) != LocalDate.now().toString()
        ) {
            viewModel.appPreferences.setCurrentDate(
                LocalDate.now().toString()
            )
            // DAILY_FREE_USAGES is zeroed only when DAILY_FREE_LIMIT_CHECK is true; otherwise it
            // keeps growing across days and the FREE_USE limit applies to the running total.
            if (viewModel.appPreferences.prefs.getBoolean(
                    "DAILY_FREE_LIMIT_CHECK", false
                )
            ) {
                viewModel.appPreferences.setDailyFreeUsages(0)
            }
            // The per-mode counters for modeB, modeD and every other mode are zeroed on each new
            // day.
            viewModel.appPreferences.setDailyFreeBeta(0)
            viewModel.appPreferences.setDailyFreeDelta(0)
            viewModel.appPreferences.setDailyFreeOther(0)
            // Recomputed because the reset can bring DAILY_FREE_USAGES back under FREE_USE, which
            // changes showAds for later gate checks.
            updatePremiumState()
        }

        // The fetch is asynchronous; fetched values are activated only when it succeeds, and a
        // failure leaves the active values as they were.
        remoteConfig.fetch()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    remoteConfig.activate()
                }
            }
        // Applies the stored language to the default locale and to this fragment's resources; a
        // null language becomes an empty language code.
        Locale.setDefault(Locale(viewModel.appPreferences.getLanguage() ?: ""))
        val config = resources.configuration
        config.setLocale(Locale(viewModel.appPreferences.getLanguage() ?: ""))
        resources.updateConfiguration(config, resources.displayMetrics)

        // On API 33 and later the per-app locale is also set through AppCompat; an empty tag gives
        // an empty locale list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppCompatDelegate.setApplicationLocales(
                LocaleListCompat.forLanguageTags(viewModel.appPreferences.getLanguage() ?: "")
            )
        }
    }

    /**
     * Legacy result path, used because startVoiceInput launches with startActivityForResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == REQ_SPEECH_TO_TEXT && resultCode == Activity.RESULT_OK) {
            // Takes only the first recognition alternative; a missing extra or list turns into an
            // empty string, which is still sent to feedText.
            val result = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.get(0) ?: ""
            // quoted so that recognized text cannot break out of the JS string
            binding.webView.loadUrl("javascript:feedText(${JSONObject.quote(result)})")
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stores "dark" or "light" from the current uiMode; setUpWebView appends this word to the
        // page URL as a bare query token.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        when (nightModeFlags) {
            Configuration.UI_MODE_NIGHT_YES -> {
                // Theme is dark
                viewModel.theme = "dark"
            }

            else -> {
                // Theme is light
                viewModel.theme = "light"
            }
        }

        // A process-wide switch: WebView remote debugging is on only in builds whose application
        // info has FLAG_DEBUGGABLE set.
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        // Subscribes to a language-specific topic and a general topic, and both results are
        // ignored; a null language is written into the topic name as "null" by the string
        // template.
        FirebaseMessaging.getInstance()
            .subscribeToTopic("photo.color.changer.editor_${viewModel.appPreferences.getLanguage()}")
            .addOnCompleteListener { }

        FirebaseMessaging.getInstance().subscribeToTopic("photo.color.changer.editor").addOnCompleteListener {
        }

        // The hosting activity's launch intent carries the push notification extras read below.
        val i = requireActivity().intent

        val title = i?.getStringExtra("title")
        val body = i?.getStringExtra("body")

        val deeplink = i?.getStringExtra("deeplink")
        val payloadNS = i?.getStringExtra("payload")
        Timber.d("Title noti 1 $title \nBody noti $body \ndeeplink $deeplink \npayload $payloadNS")

        // A deeplink containing this marker opens PushNotiSideBySideActivity with the payload;
        // NEW_TASK together with CLEAR_TASK replaces the current task, but the rest of this setup
        // still runs.
        if (deeplink?.contains("home-pushmessage-sidebyside") == true) {
            viewModel.openedFromPush = true
            startActivity(
                Intent(requireContext(), PushNotiSideBySideActivity::class.java).apply {
                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    putExtra("payload", payloadNS)
                })

        }
        // These three are assigned before updatePremiumState on the next line, which reads
        // sharedPreferences.
        baseValues = BaseValues(requireContext())
        permissionHelper = PermissionHelper(requireContext(), requireActivity())
        sharedPreferences = requireContext().getSharedPreferences(
            "photo.color.changer.editor", Context.MODE_PRIVATE
        )
        updatePremiumState()

        // a failed check counts as connected
        fun checkNetwork(): Boolean {
            return try {
                val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.activeNetworkInfo?.isConnected ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }

        // Writes a random UUID under the UUID key when getDeviceId returns null or an empty value.
        if (viewModel.appPreferences.getDeviceId().isNullOrEmpty()) {
            viewModel.appPreferences.prefs.edit {
                putString("UUID", UUID.randomUUID().toString())
            }
        }

        // When offline, the dialog's retry button calls checkNetworkAndLoad, which checks again;
        // the WebView is not set up until a check passes, and the dialog's cancel button leaves it
        // blank.
        if (checkNetwork()) {
            checkNetworkAndLoad()
        } else {
            showNoInternetDialog { checkNetworkAndLoad() }
        }

        // Ads start only when none of the five paid or review flags is set and ads are enabled;
        // initAds runs inside the SDK's initialization callback, so ad loads begin after MobileAds
        // is ready.
        if (!sharedPreferences.getBoolean(
                "purchased", false
            ) && !sharedPreferences.getBoolean(
                "monthlySubscribed", false
            ) && !sharedPreferences.getBoolean(
                "sixMonthSubscribed", false
            ) && !sharedPreferences.getBoolean(
                "fullAppConsumable", false
            ) && !sharedPreferences.getBoolean(
                "appReviewLoginCheck", false
            )
        ) {
            if (viewModel.appPreferences.isAdsEnabled()) {
                MobileAds.initialize(requireContext()) { initAds() }
            }
        }

        // premiumFromSettings is cleared every time the view is created.
        sharedPreferences
            .edit()
            .putBoolean("premiumFromSettings", false)
            .apply()

        viewModel.updateFlow.asStateFlow().asLiveData().observe(viewLifecycleOwner) {
        }


        // Counts view creations: a missing value reads as 0, so the first run stores 1, and a
        // stored 4 becomes 5.
        val appLoadCount = sharedPreferences.getInt("total_appload", 0) + 1
        sharedPreferences
            .edit()
            .putInt("total_appload", appLoadCount)
            .apply()

        // Appends the build parameters and apppage=home to whatever pageUrl already holds; a view
        // that is created again appends them again.
        viewModel.pageUrl =
            "${viewModel.pageUrl}${
                baseValues.buildParams(
                    requireContext()
                )
            }&apppage=home"

        // For a non-paying user on first launch, this clears FIRST_TIME_LAUNCH and adds pass=1;
        // for a paying user the flag stays true, so the check repeats on later launches.
        if (viewModel.appPreferences.prefs.getBoolean("FIRST_TIME_LAUNCH", true)) {
            if (!sharedPreferences.getBoolean(
                    "purchased", false
                ) && !sharedPreferences.getBoolean(
                    "monthlySubscribed", false
                ) && !sharedPreferences.getBoolean(
                    "sixMonthSubscribed", false
                ) && !sharedPreferences.getBoolean(
                    "fullAppConsumable", false
                ) && !sharedPreferences.getBoolean(
                    "appReviewLoginCheck", false
                )
            ) {
                viewModel.appPreferences.prefs.edit {
                    putBoolean("FIRST_TIME_LAUNCH", false)
                }
                val url = "${viewModel.pageUrl}&pass=1"
                viewModel.pageUrl = url
            }
        }

        // onBackPressed call
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            // Bound to viewLifecycleOwner, so the callback is removed along with the view; WebView
            // history is used up before back finishes the activity.
            if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                requireActivity().finish()
            }
        }
    }

    // Service Check
    private fun checkNetworkAndLoad() {

        // a failed check counts as connected
        fun isInternetAvailable(): Boolean {
            return try {
                val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.activeNetworkInfo?.isConnected ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }


        // Each failed check opens a new dialog whose retry button calls this method again, so
        // setUpWebView runs only after a check passes.
        if (isInternetAvailable()) {
            setUpWebView()
        } else {
            showNoInternetDialog { checkNetworkAndLoad() }
        }
    }

    /**
     * Alias of REQ_SPEECH_TO_TEXT, so the code sent by startVoiceInput matches the one tested in
     * onActivityResult.
     */
    private val speechRequestCode = REQ_SPEECH_TO_TEXT

    private fun isAppAssetUrl(url: android.net.Uri): Boolean {
        return url.scheme.equals("file", ignoreCase = true) &&
                url.path?.startsWith("/android_asset/") == true &&
                url.pathSegments.none { it == ".." }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {

        with(binding.webView) {

            // The bridge reports page events as strings; the when has no else branch, so an
            // unknown value is ignored and "none" maps to noOp.
            val javascriptBridge = JavascriptBridge(
                requireContext(),
                binding.webView,
                viewModel.appPreferences,
                {
                    when (it) {
                        JavascriptBridge.CALLBACK_SHOW_PREMIUM_DIALOG -> {
                            showPremiumDialog()
                        }

                        JavascriptBridge.CALLBACK_GENERATE -> {
                            onGenerateClick()
                        }

                        JavascriptBridge.CALLBACK_RELOAD -> {
                            onReloadClick()
                        }

                        "none" -> {
                            noOp()
                        }
                    }
                },
                {}
            )
            // The bridge is registered before loadUrl at the end of this method, so the page
            // loaded there can see AndroidBridge.
            addJavascriptInterface(javascriptBridge, "AndroidBridge")
        }

        with(binding.webView.settings) {
            javaScriptEnabled = true

            allowContentAccess = true
            allowFileAccess = false

            allowUniversalAccessFromFileURLs = false
            blockNetworkLoads = false

            domStorageEnabled = true
            // Lets the page start media playback without a user tap.
            mediaPlaybackRequiresUserGesture = false
            setRenderPriority(WebSettings.RenderPriority.HIGH)

            // Nothing is served from the HTTP cache, and http subresources are never loaded into
            // an https page.
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        }

        with(binding.webView) {
            // The base client decides first; asset URLs that pass isAppAssetUrl stay in the
            // WebView, and every other URL is opened by an outside app through ACTION_VIEW.
            webViewClient = object : HomeFragmentWebViewClient(binding.webView, this@HomeFragment) {
                override fun shouldOverrideUrlLoading(
                    view: WebView?, request: WebResourceRequest?
                ): Boolean {
                    if (super.shouldOverrideUrlLoading(view, request)) {
                        return true
                    }
                    // With no request URL, the result is the base client's answer again, which is
                    // false once the first check has passed.
                    val url = request?.url ?: return super.shouldOverrideUrlLoading(view, request)
                    if (isAppAssetUrl(url)) {
                        return false
                    }
                    try {
                        // A URL that no app can handle throws here; the error is logged and true
                        // is still returned, so the WebView does not navigate.
                        startActivity(Intent(Intent.ACTION_VIEW, url))
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                    return true
                }
            }

            webChromeClient = object : WebChromeClient() {

            }
        }
        // Builds the asset page URL from the build parameters, the language (which appears as
        // "null" when unset) and the theme token, such as &dark, plus stored values with defaults:
        // prefsPlan "", g "woman" and stylesnum 3.
        val finalUrl = buildString {
            append("file:///android_asset/ai-anime-art-web/ai-colorize-photos.html${baseValues.buildParams(requireContext())}")
            append("&appname=photo.color.changer.editor&lang=${viewModel.appPreferences.getLanguage()}&${viewModel.theme}&simcountry=in&versioncode=16")
            append("&nameofapp=Photo Colorizer&prefs=${sharedPreferences.getString("prefsPlan", "")}&g=${sharedPreferences.getString("g", "woman")}&stylesnum=${viewModel.appPreferences.prefs.getInt("STYLES_NUM", 3)}&deviceid=${viewModel.appPreferences.getDeviceId()}")
        }
        binding.webView.apply {

            loadUrl(finalUrl)
        }
    }

    /**
     * One AdRequest serves both loads; each callback either stores its ad or clears the field, so
     * a failed load leaves the matching field null.
     */
    fun initAds() {

        val adRequest = AdRequest.Builder()
            .build()

        RewardedAd.load(
            requireContext(),
            getString(R.string.banner_ads_rewarded),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    rewardedAd = null
                }
            }
        )

        InterstitialAd.load(
            requireContext(),
            "ca-app-pub-0000000000000000/0000000000",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            }
        )
    }

    /**
     * The dialog is dismissed before the binding is dropped; from here until the next
     * onCreateView, any binding access throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        noInternetDialog?.dismiss()
        _binding = null
    }

    /**
     * Gate for regenerating: refreshes premium state, then either shows a limit or premium screen
     * or lets the page reload. Limits are exceeded only when the counter is strictly greater, so
     * with FREE_USE at 3 a count of 3 passes and a count of 4 is blocked.
     */
    fun onReloadClick() {
        updatePremiumState()
        when {
            !sharedPreferences.getBoolean(
                "purchased", false
            ) && !sharedPreferences.getBoolean(
                "monthlySubscribed", false
            ) && !sharedPreferences.getBoolean(
                "sixMonthSubscribed", false
            ) && !sharedPreferences.getBoolean(
                "fullAppConsumable", false
            ) -> {
                // A review login without a paid flag falls under the same per-mode limits as
                // paying users below.
                if (sharedPreferences.getBoolean(
                        "appReviewLoginCheck", false
                    )
                ) {
                    // modeB is checked against the BETA counter and limit, modeD against DELTA,
                    // and every other mode against getDailyFreeOther and FREE_USE_OTHER.
                    if (viewModel.mode == "modeB") {
                        if (viewModel.appPreferences.prefs.getInt(
                                "DAILY_FREE_BETA",
                                0
                            ) > viewModel.appPreferences.prefs.getInt(
                                "FREE_USE_BETA", 0
                            )
                        ) {
                            showLimitDialog()
                        } else {
                            binding.webView.loadUrl("javascript:reloadPage()")

                        }

                    } else if (viewModel.mode == "modeD") {
                        if (viewModel.appPreferences.prefs.getInt(
                                "DAILY_FREE_DELTA",
                                0
                            ) > viewModel.appPreferences.prefs.getInt(
                                "FREE_USE_DELTA", 0
                            )
                        ) {
                            showLimitDialog()
                        } else {
                            binding.webView.loadUrl("javascript:reloadPage()")
                        }

                    } else {
                        if (viewModel.appPreferences.getDailyFreeOther() > viewModel.appPreferences.prefs.getInt(
                                "FREE_USE_OTHER",
                                0
                            )
                        ) {
                            showLimitDialog()
                        } else {
                            binding.webView.loadUrl("javascript:reloadPage()")
                        }

                    }
                } else {
                    if (viewModel.appPreferences.prefs.getInt(
                            "DAILY_FREE_USAGES",
                            0
                        ) > viewModel.appPreferences.prefs.getInt(
                            "FREE_USE", 0
                        )
                    ) {

                        // The analytics event is logged before the premium screen opens, even if
                        // starting the screen then fails.
                        val bundle = bundleOf("flow_name" to "regenerate premium page called after exceeding daily limit MainActivity")

                        // send event to Firebase
                        analytics.logEvent("premium_triggered", bundle)

                        try {
                            // Alternates screens by the shown count, which is even for
                            // PremiumNewActivity and odd for PremiumActivity; the count rises only
                            // when startActivity does not throw, and the return skips the ad and
                            // reload below.
                            if (viewModel.appPreferences.getPremiumShownCount() % 2 == 0) {
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        PremiumNewActivity::class.java
                                    )
                                )
                            } else {
                                startActivity(
                                    Intent(
                                        requireContext(),
                                        PremiumActivity::class.java
                                    )
                                )
                            }
                            viewModel.appPreferences.setPremiumShownCount(viewModel.appPreferences.getPremiumShownCount() + 1)
                        } catch (e: Exception) {
                            Timber.e(e)
                            e.printStackTrace()
                        }
                        return
                    }
                    // Under the limit, a free user gets the page's ad popup when ads are enabled
                    // and a direct reload otherwise.
                    if (viewModel.appPreferences.isAdsEnabled()) {
                        binding.webView.loadUrl("javascript:openAdPopup()")
                    } else {
                        binding.webView.loadUrl("javascript:reloadPage()")

                    }
                }
            }

            else -> {
                // Paying users go through the same per-mode limit checks as the review-login
                // branch above.
                if (viewModel.mode == "modeB") {
                    if (viewModel.appPreferences.prefs.getInt(
                            "DAILY_FREE_BETA",
                            0
                        ) > viewModel.appPreferences.prefs.getInt(
                            "FREE_USE_BETA", 0
                        )
                    ) {
                        showLimitDialog()
                    } else {
                        binding.webView.loadUrl("javascript:reloadPage()")

                    }

                } else if (viewModel.mode == "modeD") {
                    if (viewModel.appPreferences.prefs.getInt(
                            "DAILY_FREE_DELTA",
                            0
                        ) > viewModel.appPreferences.prefs.getInt(
                            "FREE_USE_DELTA", 0
                        )
                    ) {
                        showLimitDialog()
                    } else {
                        binding.webView.loadUrl("javascript:reloadPage()")
                    }

                } else {
                    if (viewModel.appPreferences.getDailyFreeOther() > viewModel.appPreferences.prefs.getInt(
                            "FREE_USE_OTHER",
                            0
                        )
                    ) {
                        showLimitDialog()
                    } else {
                        binding.webView.loadUrl("javascript:reloadPage()")
                    }

                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it; retry dismisses it and then runs the
     * callback, while the negative button only dismisses it.
     */
    fun showNoInternetDialog(callback: () -> Unit) {
        val dialogView = DialogBinding.inflate(layoutInflater)
        val dialogBuilder = AlertDialog.Builder(requireContext())
            .setView(dialogView.root).setCancelable(false)

        val dialog = dialogBuilder.show().also { noInternetDialog = it }

        dialogView.positiveButton.setOnClickListener {
            dialog.dismiss()
            callback()
        }
        dialogView.negativeButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Shows the rewarded ad when one is loaded, otherwise the interstitial; when neither is ready,
     * it starts an interstitial load for a later call and shows nothing now.
     */
    fun showRewardedAd() {
        when {
            rewardedAd != null -> {
                // The reward listener is empty, and the field is not cleared after showing.
                rewardedAd?.show(
                    requireActivity()
                ) { }
            }

            interstitialAd != null -> {
                interstitialAd?.show(requireActivity())
                Timber.d("The rewarded ad wasn't ready yet.")
            }

            else -> {
                val adRequest: AdRequest = AdRequest.Builder().build()
                InterstitialAd.load(
                    requireContext(),
                    "/6499/example/interstitial",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(ad: InterstitialAd) {
                            interstitialAd = ad
                        }
                    }
                )

                Timber.d("The interstitial ad wasn't ready yet.")
                Timber.d("The rewarded ad wasn't ready yet.")
            }
        }
    }

    /**
     * onGranted runs only when read-and-write access to the app's own images and documents is
     * already held; otherwise a request is launched and the action is dropped.
     */
    fun checkPermissionsThen(onGranted: () -> Unit) {
        if (!permissionState.hasAccess(Action.READ_AND_WRITE, listOf(FileType.Image, FileType.Document), CreatedBy.Self)) {
            val permissionsList = listOf(FileType.Image, FileType.Document)
            Timber.d("permissionsList ${permissionsList.joinToString(separator = ", ")}")

            val requestPermissions = RequestAccess.Args(
                Action.READ_AND_WRITE, listOf(FileType.Image, FileType.Document), CreatedBy.Self
            )
            requestPermissionsImageState(requestPermissions)
        } else {
            onGranted()
        }
    }

    private fun requestPermissionsImageState(requestPermissions: RequestAccess.Args) {
        permissionsLauncher.launch(requestPermissions)
    }

    /**
     * Gate for generating. Any of the four paid flags makes the user subject only to the Other
     * counter, whatever the mode. appReviewLoginCheck is not among those flags, so a review login
     * takes the free-user branch.
     */
    fun onGenerateClick() {
        updatePremiumState()
        when {
            sharedPreferences.getBoolean(
                "purchased", false
            ) or sharedPreferences.getBoolean(
                "monthlySubscribed", false
            ) or sharedPreferences.getBoolean(
                "sixMonthSubscribed", false
            ) or sharedPreferences.getBoolean(
                "fullAppConsumable", false
            ) -> {
                if (viewModel.appPreferences.getDailyFreeOther() > viewModel.appPreferences.prefs.getInt(
                        "FREE_USE_OTHER",
                        0
                    )
                ) {
                    showLimitDialog()
                } else {
                    // The payload carries the stored FCM token only when AI_ART_FCM_TOKEN_FLAG is
                    // true, and an empty string otherwise; the JSON is placed inside a JS template
                    // literal.
                    val jsObjectString = Json.encodeToString(
                        GenerateImageData.serializer(), GenerateImageData(
                            if (viewModel.appPreferences.prefs.getBoolean(
                                    "AI_ART_FCM_TOKEN_FLAG",
                                    false
                                )
                            ) viewModel.appPreferences.prefs.getString("FCM_TOKEN", null) else "",
                        )
                    )

                    binding.webView.loadUrl("javascript:generateImage(`$jsObjectString`)")
                    Timber.d("javascript:generateImage(`$jsObjectString`)")
                }

            }

            else -> {
                Timber.d("Testtfdtf")
                if (viewModel.appPreferences.prefs.getInt(
                        "DAILY_FREE_USAGES",
                        0
                    ) > viewModel.appPreferences.prefs.getInt("FREE_USE", 0)
                ) {
                    // Alternates by parity here as well, but an even count opens PremiumActivity,
                    // the opposite pairing to onReloadClick.
                    if (viewModel.appPreferences.getPremiumShownCount() % 2 == 0) {
                        startActivity(
                            Intent(
                                requireContext(),
                                PremiumActivity::class.java
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                requireContext(),
                                PremiumNewActivity::class.java
                            )
                        )
                    }
                    viewModel.appPreferences.setPremiumShownCount(viewModel.appPreferences.getPremiumShownCount() + 1)
                    return
                }
                val jsObjectString = Json.encodeToString(
                    GenerateImageData.serializer(), GenerateImageData(
                        if (viewModel.appPreferences.prefs.getBoolean(
                                "AI_ART_FCM_TOKEN_FLAG",
                                false
                            )
                        ) viewModel.appPreferences.prefs.getString("FCM_TOKEN", null) else "",
                    )
                )
                binding.webView.loadUrl("javascript:generateImage(`$jsObjectString`)")
                Timber.d("javascript:generateImage(`$jsObjectString`)")
            }
        }
    }

    /**
     * Free-form speech recognition; the text comes back through onActivityResult under
     * speechRequestCode and is sent to the page's feedText.
     */
    fun startVoiceInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
        }
        startActivityForResult(intent, speechRequestCode)
    }

    /**
     * kind defaults to 4 and is passed to ClickHandler with the dialog and the onConfirm action;
     * the negative button only dismisses the dialog.
     */
    @SuppressLint("InflateParams")
    fun showConfirmDialog(kind: Int = 4, onConfirm: () -> Unit) {
        val dialogView = DialogCustomBinding.inflate(layoutInflater)

        val dialogBuilder = AlertDialog.Builder(requireContext()).setView(dialogView.root)
            .setCancelable(false)
        val dialog = dialogBuilder.show()

        dialogView.positiveButton.setOnClickListener(ClickHandler(kind, dialog, FavouritesAction { onConfirm() }))

        dialogView.negativeButton.setOnClickListener { dialog.dismiss() }
    }

    /**
     * The video variant uses kind 9.
     */
    fun showVideoConfirmDialog(onConfirm: () -> Unit) = showConfirmDialog(9, onConfirm)

    /**
     * The selectors passed to runMediaTask here are 0 to save an image and 1 to save a video; the
     * share methods below use 2 and 3.
     */
    fun downloadImage(downloadResponse: DownloadResponse) = saveInBackground(listOf(downloadResponse.url), 0)

    fun downloadVideo(downloadResponse: DownloadResponse) = saveInBackground(listOf(downloadResponse.url), 1)

    /**
     * A null list becomes empty and null entries are dropped before saving.
     */
    fun downloadAllImages(downloadResponse: DownloadAllImageResponse) =
        saveInBackground(downloadResponse.urls.orEmpty().filterNotNull(), 0)

    /** Saves the images (or videos) to the gallery off the main thread, once the media permissions are granted. */
    private fun saveInBackground(urls: List<String?>, selector: Int) = checkPermissionsThen {
        // URLs are processed one after another on the IO dispatcher in the fragment's
        // lifecycleScope; each task catches its own exception, so a failure does not stop the
        // rest.
        lifecycleScope.launch(Dispatchers.IO) { urls.forEach { runMediaTask(it, selector) } }
    }

    /** Saves the image and offers it to other apps; the caller runs it off the main thread. */
    fun shareImage(imageUrl: String) = runMediaTask(imageUrl, 2)

    /**
     * Same path as shareImage, with selector 3 for video.
     */
    fun shareVideo(videoUrl: String) = runMediaTask(videoUrl, 3)

    /** A failed save or share is logged, as on the history tab, rather than taking the app down. */
    private fun runMediaTask(url: String?, selector: Int) {
        try {
            HistoryMediaTask(this, url, selector).invoke()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun addToFavourites(downloadResponse: DownloadResponse) {
        // The URL fills both fields of the message; a null URL becomes "" in the first field and
        // stays null in the second.
        viewModel.addFavourite(ImageMessage(downloadResponse.url ?: "", downloadResponse.url))
    }

    fun onGenerateClickInterstitial() {
        // Does nothing when no interstitial is loaded, and starts no new load.
        interstitialAd?.show(requireActivity())
    }

    fun onExitApp() = requireActivity().finish()

    /** Hands a picked image to the page, through ImageUploadCoroutine. */
    private fun uploadImage(uri: Uri) {
        // The ImageUploadCoroutine instance is cast to a suspend block and started on the main
        // dispatcher in lifecycleScope, with null as its third argument.
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(Dispatchers.Main, block = ImageUploadCoroutine(this, uri, null) as suspend CoroutineScope.() -> Unit)
    }

    fun flipBitmap(source: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap {
        val matrix = Matrix()
        // A scale of -1 mirrors an axis, so horizontal only gives (-1, 1) and both flags give (-1,
        // -1); the output has the same size as the source.
        matrix.preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }


    fun rotateBitmap(source: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        // The bitmap is rotated about its origin and createBitmap fits the result to new bounds,
        // so a 100x50 image rotated by 90 degrees becomes 50x100.
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    fun requestReview() {
        val reviewManager = ReviewManagerFactory.create(requireActivity())
        // Requesting the review flow is asynchronous; the flow launches only when the request
        // succeeds, and a failure is ignored.
        reviewManager.requestReviewFlow()
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    reviewManager.launchReviewFlow(requireActivity(), it.result)
                }
            }
    }

    /**
     * Target of the bridge's "none" callback.
     */
    fun noOp() = Unit

    @SuppressLint("InflateParams")
    fun showImageDialog(imageUrl: String, from: String) {
        val dialogBuilder = DialogImageBinding.inflate(layoutInflater)
        val dialogView = AlertDialog.Builder(requireContext()).setView(dialogBuilder.root)
            .setCancelable(false)
        val dialog = dialogView.show()
        dialogBuilder.ivImage.load(imageUrl)
        // from selects the title: "home" and "lock" have their own strings, and any other value
        // uses title_new; both buttons only dismiss the dialog.
        if (from == "home") {
            dialogBuilder.tvTitle.text = getString(R.string.title_home)
        } else if (from == "lock") {
            dialogBuilder.tvTitle.text = getString(R.string.title_lock)
        } else {
            dialogBuilder.tvTitle.text = getString(R.string.title_new)
        }
        dialogBuilder.btnConfirm.setOnClickListener {
            dialog.dismiss()
        }
        dialogBuilder.btnCancel.setOnClickListener { dialog.dismiss() }
    }

    fun launchImagePicker() {
        imageLauncher.launch(PickVisualMediaRequest())
    }

    fun launchCameraPicker() {
        cameraLauncher.launch(PickVisualMediaRequest())
    }

    private fun sendPrompt(promt: String) {
        // Starts on IO but switches straight to Main, so all of the work runs on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // Only "" and a single space count as empty and get only promptSend; any other
                // text gets promptDontSend and is then inserted into a JS template literal.
                if (promt == " " || promt == "") {
                    binding.webView.loadUrl("javascript:onResponse('promptSend')")
                    return@withContext
                }

                binding.webView.loadUrl("javascript:onResponse('promptDontSend')")
                binding.webView.loadUrl("javascript:updatePrompt(`$promt`)")
            }
        }

    }

    /**
     * Paying users are limited by the Other counter; a review login without a paid flag does
     * nothing; free users get the ad popup when ads are enabled and the prompt otherwise.
     */
    private fun sendStylePrompt(promt: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                when {
                    sharedPreferences.getBoolean(
                        "purchased", false
                    ) || sharedPreferences.getBoolean(
                        "monthlySubscribed", false
                    ) ||
                            sharedPreferences.getBoolean(
                                "sixMonthSubscribed", false
                            ) ||
                            sharedPreferences.getBoolean(
                                "fullAppConsumable", false
                            ) -> {
                        if (viewModel.appPreferences.getDailyFreeOther() > viewModel.appPreferences.prefs.getInt(
                                "FREE_USE_OTHER",
                                0
                            )
                        ) {
                            showLimitDialog()
                        } else {
                            binding.webView.loadUrl("javascript:onResponse('promptSend')")
                            binding.webView.loadUrl("javascript:updatePrompt(`$promt`)")
                        }
                    }

                    sharedPreferences.getBoolean(
                        "appReviewLoginCheck", false
                    ) -> {

                    }

                    else -> {
                        if (viewModel.appPreferences.isAdsEnabled()) {
                            binding.webView.loadUrl("javascript:openAdPopup()")
                        } else {
                            binding.webView.loadUrl("javascript:onResponse('promptSend')")
                            binding.webView.loadUrl("javascript:updatePrompt(`$promt`)")
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes the window to its content over the premium background; Coil loads the drawable
     * asynchronously, and only the close button dismisses the dialog.
     */
    fun showLimitDialog() {
        val dialogBinding = DialogLimitBinding.inflate(layoutInflater)
        val dialogBuilder =
            AlertDialog.Builder(requireContext()).setView(dialogBinding.root)
                .setCancelable(false)
        val dialog = dialogBuilder.show()
        dialog.window?.setLayout(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_premium_background)

        dialogBinding.ivPremium.load(R.drawable.premium_popup)
        dialogBinding.btnClose.setOnClickListener {
            dialog.dismiss()
        }
    }

    fun showRewardDialog(callback: () -> Unit) {
        val dialogBinding = DialogRatingBinding.inflate(layoutInflater)
        val dialogBuilder = AlertDialog.Builder(requireContext()).setView(dialogBinding.root)
            .setCancelable(false)

        val dialog = dialogBuilder.show()

        // The callback runs before the dialog is dismissed.
        dialogBinding.positiveButton.setOnClickListener {
            callback()
            dialog.dismiss()
        }
        dialogBinding.negativeButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    @SuppressLint("InflateParams")
    private fun showPremiumDialog() {
        // Both buttons only dismiss the dialog, and no other action is taken.
        val dialogView = DialogLoadingBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView.root)
            .setCancelable(false)

        val alert = dialog.show()
        dialogView.btnConfirm.setOnClickListener {
            alert.dismiss()
        }
        dialogView.btnCancel.setOnClickListener {
            alert.dismiss()
        }
    }

    /**
     * Created and shown at once; OK is the only way to close it because it cannot be cancelled.
     */
    fun showErrorDialog(errorMessage: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.error_dialog_title))
            .setMessage(errorMessage).setCancelable(false)
            .setPositiveButton(getString(R.string.error_ok)) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Sets three outcomes. Any paid flag gives isPremium true and showAds from isAdsEnabled; a
     * review login gives isPremium true and showAds false; otherwise isPremium is false and ads
     * stay off once DAILY_FREE_USAGES exceeds FREE_USE, so with a limit of 5 a count of 6 gives
     * showAds false.
     */
    fun updatePremiumState() {
        var premiumFlag = false

        when {
            // premiumFlag is still false at every read here, so it only serves as the default; the
            // non-short-circuit or reads all four flags.
            sharedPreferences.getBoolean(
                "purchased", premiumFlag
            ) or sharedPreferences.getBoolean(
                "monthlySubscribed", premiumFlag
            ) or sharedPreferences.getBoolean(
                "sixMonthSubscribed", premiumFlag
            ) or sharedPreferences.getBoolean(
                "fullAppConsumable", premiumFlag
            ) -> {
                premiumFlag = true
                viewModel.isPremium = premiumFlag
                viewModel.showAds = viewModel.appPreferences.isAdsEnabled()
            }

            sharedPreferences.getBoolean(
                "appReviewLoginCheck", premiumFlag
            ) -> {
                viewModel.isPremium = true
                viewModel.showAds = false
            }

            else -> {
                premiumFlag = false
                viewModel.isPremium = premiumFlag
                if (viewModel.appPreferences.prefs.getInt(
                        "DAILY_FREE_USAGES",
                        0
                    ) > viewModel.appPreferences.prefs.getInt("FREE_USE", 0)
                ) {
                    viewModel.showAds = false
                    return
                }
                viewModel.showAds = viewModel.appPreferences.isAdsEnabled()
            }
        }
    }

}
