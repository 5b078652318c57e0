/*
 * Hosts the app's single navigation host and bottom bar, and routes incoming links and
 * notification intents to internal screens or outside apps. onCreate loads button colors from an
 * asset JSON into the shared ExploreViewModel before the bottom bar is styled. It then handles any
 * launch link, schedules the hourly notification worker once, and picks a premium or offer screen
 * from stored purchase flags and launch counters. onNewIntent handles later notification taps.
 * onResume resets daily usage counters on a date change, starts a remote config fetch and
 * reapplies the stored language.
 */
package dev.ai.generator.art.ui.main

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import config.BaseValues
import com.aravind.onetimepurchase.PremiumOneTime
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityBinding
import dev.ai.generator.art.R
import dev.ai.generator.art.ui.newonboarding.NewOnboardingActivity
import dev.ai.generator.art.ui.onboarding_activity.OnBoardingMainActivity
import dev.ai.generator.art.ui.premium.PremiumActivity
import dev.ai.generator.art.ui.premium.PremiumNewActivity
import dev.ai.generator.art.ui.pushnotisidebyside.PushNotiSideBySideActivity
import dev.ai.generator.art.ui.worker.NotificationWorker
import app.main.listeners.ExploreViewModel
import app.main.listeners.MainActivityListener
import com.google.android.gms.tasks.OnCompleteListener
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch
import links.DeepLinkPatterns
import org.json.JSONObject
import com.aravind.onetimepurchase.PurchaseCallbacks
import share.ShareLinkHandler
import theme.ThemeManager
import timber.log.Timber

/**
 * Hilt injects themeManager into this activity, so the injected field is usable from onCreate on.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {


    /**
     * Assigned in onCreate from the NavHostFragment before setupBottomNavigationBar runs, which
     * depends on it already being set.
     */
    lateinit var navController: NavController

    /**
     * Inflated at the start of onCreate; every later use goes through safe calls, so a missing
     * view in the layout is skipped rather than thrown on.
     */
    var binding: ActivityBinding? = null
    /**
     * Gates the one-time offer block at the end of onCreate; the two intent extras checked there
     * can only set it to true.
     */
    internal var openedFromNotification = true
    val dialog: Dialog by lazy { Dialog(this) }
    /**
     * Created in onCreate and used only to append request parameters to the view model's pageUrl.
     */
    lateinit var mBaseValues: BaseValues

    /**
     * Opened in onCreate under a fixed file name; it holds the purchase flags, the
     * worker-scheduled flag and the cached notification list with its daily seed. The one-time
     * offer block reads a separate file named after packageName.
     */
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var themeManager: ThemeManager

    /**
     * Resolved on first access; onResume starts a fetch on every resume.
     */
    val remoteConfig by lazy { Firebase.remoteConfig }

    private val firebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Activity-scoped view model that carries the theme colors, gradient, light or dark theme
     * name, premium state, pageUrl and the openedFromPush flag between the methods here.
     */
    val mViewModel : ExploreViewModel by viewModels()

    /**
     * Checks the normalised link against a fixed series of route markers and runs the first that
     * matches, then returns. Links without the deeplinks.example marker, and marked links that
     * match no route, go to openExternalUrl. Any exception, including the deliberate throw when a
     * pattern split yields fewer than two parts, reaches the outer catch, so a malformed link does
     * nothing.
     */
    fun handleDeepLink(url: String, context: Context) {
        Log.d("in url", url)
        try {
            val link = if (url.contains("cookbook://app")) url.replace("cookbook://app", "deeplinks.example") else url

            // Optional display title passed along with the link
            var categoryTitle: String?
            try {
                // Trailing empty pieces are dropped before index 1 is read. A link ending in the
                // marker therefore throws, and the catch sets an empty title. The title is
                // everything after the marker up to any second marker, URL-decoded:
                // "…catdisplayname=My%20Cats&x=1" gives "My Cats&x=1".
                categoryTitle = if (link.contains("catdisplayname=")) {
                    URLDecoder.decode(
                        link.split("catdisplayname=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1],
                    )
                } else {
                    ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                categoryTitle = ""
            }

            // Text that never had the internal marker is treated as an ordinary web or app URL.
            if (!link.contains("deeplinks.example")) {
                openExternalUrl(link)
                return
            }

            // parts[1] is the piece after the first match of the referral pattern and becomes the
            // web page URL. This route relaunches MainActivity and passes the page as extras
            // instead of opening it directly.
            if (link.contains("deeplinks.example/referralurl/")) {
                val parts = DeepLinkPatterns.REFERRAL.split(link)
                if (parts.size <= 1) {
                    throw Exception()
                }
                val target = parts[1]
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra("fragment", "webview")
                val bundle = Bundle()
                bundle.putString("url", target)
                try {
                    // The resource title is only a default; a non-empty category title replaces it
                    // two steps later.
                    bundle.putString("title", context.getString(R.string.referral_title))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A target containing "#noparams" switches the params flag off, so "page#noparams"
                // gives params=false.
                bundle.putBoolean("params", !parts[1].contains("#noparams"))
                bundle.putBoolean("referal", true)
                bundle.putString("title", if (!categoryTitle.isNullOrEmpty()) categoryTitle else bundle.getString("title"))
                intent.putExtra("args", bundle)
                context.startActivity(intent)
                return
            }

            // The piece after the share pattern needs at least two "/" segments. For
            // "photos/123/abc" the segments are photos, 123 and abc. ShareLinkHandler.open
            // receives "photos" and "123/abc". A single segment opens nothing, but the route still
            // returns.
            if (link.contains("deeplinks.example/share/")) {
                val parts = DeepLinkPatterns.SHARE.split(link)
                if (parts.size <= 1) {
                    throw Exception()
                }
                val segments = parts[1].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (segments.size > 1) {
                    ShareLinkHandler.open(context, segments[0], parts[1].replace(segments[0] + "/", ""))
                }
                return
            }

            // Either marker opens the offer flow. The NEW_ONBOARDING_FLAG preference chooses
            // between the new onboarding offer page and the older onboarding screen. The intent is
            // built on this activity, not on the passed context.
            if (link.contains("deeplinks.example/buypremium") || link.contains("deeplinks.example/premium")) {
                try {
                    if (mViewModel.appPreferences.prefs.getBoolean("NEW_ONBOARDING_FLAG", false)) {
                        val intent = Intent(this, NewOnboardingActivity::class.java)
                        intent.putExtra("OfferPageOpen", true)
                        startActivity(intent)
                        return
                    }
                    val intent = Intent(this, OnBoardingMainActivity::class.java)
                    intent.putExtra("fromCardView", "fromCardView")
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            // The openurl and openurl2 routes open parts[1] in the onboarding web view. The
            // category title is used when present, otherwise an empty title.
            if (link.contains("deeplinks.example/openurl/")) {
                val parts = DeepLinkPatterns.OPEN_URL.split(link)
                if (parts.size <= 1) {
                    throw Exception()
                }
                val intent = Intent(context, OnBoardingMainActivity::class.java)
                intent.putExtra("fragment", "webview")
                val bundle = Bundle()
                bundle.putString("url", parts[1])
                bundle.putBoolean("params", !parts[1].contains("#noparams"))
                bundle.putString("title", if (!categoryTitle.isNullOrEmpty()) categoryTitle else "")
                intent.putExtra("args", bundle)
                context.startActivity(intent)
                return
            }

            // Handled the same way as the openurl route, but split with its own pattern.
            if (link.contains("deeplinks.example/openurl2/")) {
                val parts = DeepLinkPatterns.OPEN_URL_2.split(link)
                if (parts.size <= 1) {
                    throw Exception()
                }
                val intent = Intent(context, OnBoardingMainActivity::class.java)
                intent.putExtra("fragment", "webview")
                val bundle = Bundle()
                bundle.putString("url", parts[1])
                bundle.putBoolean("params", !parts[1].contains("#noparams"))
                bundle.putString("title", if (!categoryTitle.isNullOrEmpty()) categoryTitle else "")
                intent.putExtra("args", bundle)
                context.startActivity(intent)
                return
            }

            // The piece after the pattern is opened by whatever outside app claims it, not in the
            // in-app web view.
            if (link.contains("deeplinks.example/openurlexternally/")) {
                val parts = DeepLinkPatterns.OPEN_URL_EXTERNALLY.split(link)
                if (parts.size <= 1) {
                    throw Exception()
                }
                openExternalUrl(parts[1])
                return
            }

            // The toast is shown before the store intent is started. If no app handles the market:
            // URI, the catch falls back to the web store page for the same package.
            if (link.contains("deeplinks.example/review")) {
                val reviewIntent = try {
                    val uri = Uri.parse("market://details?id=" + context.packageName)
                    val marketIntent = Intent(Intent.ACTION_VIEW, uri)
                    Toast.makeText(context, context.getString(R.string.rate_us_toast), Toast.LENGTH_LONG).show()
                    marketIntent
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                try {
                    context.startActivity(reviewIntent)
                } catch (e: Exception) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)))
                }
                return
            }

            // The feedback route opens the web view with an empty URL and the feedback flag set,
            // so the target page is not taken from the link.
            if (link.contains("deeplinks.example/feedback")) {
                val intent = Intent(context, OnBoardingMainActivity::class.java)
                intent.putExtra("fragment", "webview")
                val bundle = Bundle()
                bundle.putBoolean("feedback", true)
                bundle.putString("url", "")
                bundle.putString("title", "Feedback")
                intent.putExtra("args", bundle)
                context.startActivity(intent)
                return
            }

            // Only an Activity context can go back; any other context throws ClassCastException,
            // which is printed and ignored.
            if (link.contains("deeplinks.example/goback")) {
                try {
                    (context as Activity).onBackPressed()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            // A marked link that matched none of the routes above still leaves the app.
            openExternalUrl(link)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Paints the bar with a flat rectangle in a lighter version of primaryColor. When the color is
     * missing or cannot be parsed, the bar is painted white.
     */
    fun applyNavBackground(navView: BottomNavigationView) {
        try {
            // Get primary color from the view model
            mViewModel.primaryColor?.let { primaryColor ->
                // Convert the hex color to an integer
                val colorInt = Color.parseColor(primaryColor)

                // Blend each channel 80% toward white
                val opacity = 0.8f
                // Each channel moves 80% of the way to 255. For #3366CC, r is 51+163=214, g is
                // 102+122=224 and b is 204+40=244. Black becomes (204,204,204). The sum never
                // passes 255, and Color.rgb makes the result opaque.
                val r = Color.red(colorInt)
                val g = Color.green(colorInt)
                val b = Color.blue(colorInt)

                // Apply brightness adjustment to create a lighter version
                val lighterColor = Color.rgb(
                    (r + ((255 - r) * opacity).toInt()).coerceAtMost(255),
                    (g + ((255 - g) * opacity).toInt()).coerceAtMost(255),
                    (b + ((255 - b) * opacity).toInt()).coerceAtMost(255)
                )

                // Create drawable with the modified color
                val drawable =
                    GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(lighterColor)
                    }

                navView.background = drawable
            } ?: run {
                // If primary color isn't available, use white
                val drawable =
                    GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        setColor(Color.WHITE)
                    }

                navView.background = drawable
            }
        } catch (e: Exception) {
            // Color.parseColor throws IllegalArgumentException for strings it cannot read, such as
            // a CSS gradient, which lands here.
            Log.e("ThemeManager", "Error applying color: ${e.message}")
            e.printStackTrace()

            // Fallback to white if there's an error
            val drawable =
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.WHITE)
                }

            navView.background = drawable
        }
    }

    /**
     * Queues an hourly NotificationWorker whose first run is aimed at the next top of the hour.
     */
    fun scheduleOnboardingNotifications() {
        val currentCalendar = Calendar.getInstance() // current time
        val targetCalendar = currentCalendar.clone() as Calendar

        // Truncating to the hour and adding one gives the next full hour. At 14:37:20 the target
        // is 15:00:00, 22m40s away.
        targetCalendar.set(Calendar.MINUTE, 0)
        targetCalendar.set(Calendar.SECOND, 0)
        targetCalendar.set(Calendar.MILLISECOND, 0)
        // Add 1 hour
        targetCalendar.add(Calendar.HOUR_OF_DAY, 1)
        // Calculate the time difference between current and target times
        val timeDifference = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis()

        // Convert time difference to minutes
        val delayMinutes = TimeUnit.MILLISECONDS.toMinutes(timeDifference)

        // Set the interval to repeat notifications (every 1 hour)
        val intervalHours = 1L

        // toMinutes truncates, so the 22m40s example gives a 22-minute initial delay and the first
        // run can come up to a minute before the hour. Launching at exactly 14:00:00.000 gives a
        // 60-minute delay.
        val repeatHourly =
            PeriodicWorkRequest.Builder(NotificationWorker::class.java, intervalHours, TimeUnit.HOURS)
                .setInitialDelay(
                    delayMinutes,
                    TimeUnit.MINUTES,
                )
                .build()

        // With KEEP, an already queued job under this unique name keeps its schedule, so repeated
        // calls do not reset the timer.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            "OnboardingNotificationWork",
            ExistingPeriodicWorkPolicy.KEEP,
            repeatHourly,
        )
    }

    /**
     * Opens the URL in whichever outside app handles ACTION_VIEW, in a new task. Failures such as
     * no matching app are printed and swallowed. URLs still carrying the app scheme are ignored.
     */
    fun openExternalUrl(url: String) {
        try {
            if (!url.contains("cookbook://app")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The order matters: theme colors go into the view model first, then the layout is inflated.
     * Links, notifications and the nav host are set up next, and premium routing comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // The asset maps ids to theme objects, each with buttonColors.primary,
            // buttonColors.secondary, gradient and name. A missing key or unreadable file throws
            // and gets the same defaults as an unknown id.
            val inputStream = assets.open("full-app-gradients-json.json")
            val jsonText = inputStream.bufferedReader().use { it.readText() }
            val themesData = JSONObject(jsonText)

            // Check if the current codeSnackId exists in our theme data
            val codeSnackId = "photo.color.changer.editor"
            if (themesData.has(codeSnackId)) {
                val theme = themesData.getJSONObject(codeSnackId)
                val buttonColors = theme.getJSONObject("buttonColors")
                // Store the colors for the UI components
                mViewModel.primaryColor = buttonColors.getString("primary")
                mViewModel.secondaryColor = buttonColors.getString("secondary")
                mViewModel.gradient = theme.getString("gradient")

                Log.d("ThemeManager", "Applied theme for ${theme.getString("name")}")
            } else {
                Log.d("ThemeManager", "No specific theme found for $codeSnackId, using default")
                // Set default colors
                mViewModel.primaryColor = "#000000"
                mViewModel.secondaryColor = "#676767"
                mViewModel.gradient =
                    "linear-gradient(135deg, rgba(169, 169, 169, 1.0) 0%, rgba(255, 255, 255, 1.0) 100%)"
            }
        } catch (e: Exception) {
            Log.e("ThemeManager", "Error applying theme: ${e.message}")
            e.printStackTrace()
            // Apply default colors on error
            mViewModel.primaryColor = "#000000"
            mViewModel.secondaryColor = "#676767"
            mViewModel.gradient =
                "linear-gradient(135deg, rgba(169, 169, 169, 1.0) 0%, rgba(255, 255, 255, 1.0) 100%)"
        }

        // Inflation happens only after the view model holds colors, because
        // setupBottomNavigationBar reads them later in this method.
        binding = ActivityBinding.inflate(
            layoutInflater
        )
        setContentView(binding?.root)
        // Applied after setContentView so the theme manager acts on an activity that already has
        // its view tree.
        themeManager.apply(this)

        sharedPreferences = applicationContext.getSharedPreferences(
            "photo.color.changer.editor",
            Context.MODE_PRIVATE,
        )
        mBaseValues = BaseValues(this)

        // The empty observer makes asLiveData collect screenState while this activity is at least
        // started.
        mViewModel.screenState.asLiveData().observe(this) {
        }
        Timber.d("notificationListData " + sharedPreferences.getString("notificationListData", null))
        // A "link" extra on the launching intent is routed before any notification or premium
        // handling.
        intent.getStringExtra("link")?.let { handleDeepLink(it, this) }


        // Wrapping the block in run lets return@run skip only the notification loading, not the
        // rest of onCreate.
        run {
            try {
                // The flag keeps the worker from being queued again on later launches; KEEP covers
                // the case where the flag is lost.
                if (!sharedPreferences.getBoolean("allNotifyWorkScheduled", false)) {
                    scheduleOnboardingNotifications()
                    sharedPreferences.edit().putBoolean("allNotifyWorkScheduled", true)
                        .apply()
                }

                // No active network, or one that is not connected, skips notification loading. An
                // exception during the check lets loading go ahead.
                try {
                    val connMgr =
                        getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connMgr.getActiveNetworkInfo()
                    if (networkInfo != null) {
                        if (!networkInfo.isConnected) {
                            return@run
                        }
                    } else {
                        return@run
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                val preferenceData = sharedPreferences.getString("notificationListData", "")


                // With cached data, notifications reload at most once per calendar day. The seed
                // is today's date as dd-MMM-yyyy in the default locale, so a locale change also
                // alters the string and forces a reload. With no cached data they load on every
                // launch.
                if (preferenceData != null && !preferenceData.isEmpty()) {
                    val c = Calendar.getInstance().time
                    val df = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                    val formattedDate = df.format(c)

                    val seedValue = sharedPreferences.getString("NotificationListSeed", "")

                    // We check if the seed value is same or not
                    if (seedValue != formattedDate) {
                        sharedPreferences.edit().putString("NotificationListSeed", formattedDate)
                            .apply()
                        mViewModel.loadNotifications()
                    }
                } else {
                    // check if currently one is there or not
                    mViewModel.loadNotifications()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }



        // Only the night-mode bits of uiMode are compared; anything other than NIGHT_YES,
        // including undefined, counts as light.
        val currentNightMode = getResources().getConfiguration().uiMode and
                Configuration.UI_MODE_NIGHT_MASK
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            // Night mode is active, we're using dark theme
            mViewModel.theme = "dark"
        } else {
            // Night mode is not active, we're using the light theme
            mViewModel.theme = "light"
        }

        // Remote debugging of web views is switched on only for builds flagged debuggable in the
        // manifest.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // Hide the bottom navigation with a slide transition
        try {
            // Hides a visible bottom bar with a slide toward the bottom and excludes the nav host
            // container from the animation. When the container binding is missing the transition
            // is null, and TransitionManager uses its default.
            if (!isFinishing && !isDestroyed) {
                if (binding?.bottomNavigation != null) {
                    if (binding?.bottomNavigation?.visibility == View.VISIBLE) {
                        val container = binding?.container
                        if (container != null) {
                            val transition = binding?.navHostContainer?.let {
                                Slide(Gravity.BOTTOM).excludeTarget(it, true)
                            }
                            TransitionManager.beginDelayedTransition(container, transition)
                            binding?.bottomNavigation?.visibility = View.GONE
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        // The layout must hold a NavHostFragment in navHostContainer; otherwise the non-null cast
        // throws and onCreate fails.
        val navHostFragment =
            binding?.navHostContainer?.let {
                supportFragmentManager.findFragmentById(it.id)
            } as NavHostFragment
        navController = navHostFragment.navController
        navController.addOnDestinationChangedListener { _, _, _ ->
        }

        val bottomNav = binding?.bottomNavigation
        setupBottomNavigationBar(bottomNav)
        navController.addOnDestinationChangedListener { _, _, _ ->
        }
        // The callback disables itself before re-dispatching so the dispatcher passes the press to
        // the next handler or the default back action rather than back into this callback. It then
        // re-enables itself for the next press.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            },
        )

        // Any one of the four stored purchase flags makes the user premium and cancels the
        // notification with id 1.
        val purchased = sharedPreferences.getBoolean("purchased", false)

        val monthlyPurchased = sharedPreferences.getBoolean("monthlySubscribed", false)

        val sixMonthsPurchased = sharedPreferences.getBoolean("sixMonthSubscribed", false)

        val fullAppConsumable = sharedPreferences.getBoolean("fullAppConsumable", false)

        if (purchased || monthlyPurchased || sixMonthsPurchased || fullAppConsumable) {
            mViewModel.setPremiumUser(true)
            val nMgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            nMgr.cancel(1)
        } else {
            // The appReviewLoginCheck flag also grants premium, but it does not cancel
            // notification 1.
            val appReviewLoginCheck = sharedPreferences.getBoolean("appReviewLoginCheck", false)
            if (appReviewLoginCheck) {
                // Are we in appReview phase?
                mViewModel.setPremiumUser(true)
            } else {
                mViewModel.setPremiumUser(false)

                // SPLASH_DIALOG_COUNT is only read here, never changed. Count 2 shows nothing. An
                // odd count shows PremiumNewActivity only once SPLASH_FIRST_LOAD_SHOW is already
                // true: count 1 with the flag false only sets the flag, and count 3 then opens the
                // screen. Every other even count, including 0, logs the event and opens
                // PremiumActivity.
                val splashCount = mViewModel.appPreferences.prefs.getInt("SPLASH_DIALOG_COUNT", 0)
                if (mViewModel.appPreferences.appIsReady() && !mViewModel.openedFromPush) {
                    if (splashCount == 2) {
                        Timber.d("Reached here")
                    } else if (splashCount % 2 != 0) {
                        if (mViewModel.appPreferences.prefs.getBoolean("SPLASH_FIRST_LOAD_SHOW", false)) {
                            if (!isFinishing && !isDestroyed) {
                                mViewModel.pageUrl =
                                    mViewModel.pageUrl + mBaseValues.buildParams(
                                        this,
                                    ) + "&apppage=home"

                                // The pass parameter is appended only on the very first launch
                                // that reaches this point, because the flag is cleared at once.
                                if (mViewModel.appPreferences.prefs.getBoolean("FIRST_TIME_LAUNCH", true)) {
                                    val mEditor =
                                        mViewModel.appPreferences.prefs.edit()
                                    mEditor.putBoolean("FIRST_TIME_LAUNCH", false)
                                    mEditor.apply()
                                    mViewModel.pageUrl =
                                        mViewModel.pageUrl + "&pass=1"
                                }

                                var packageWebsiteUrl: String = ""
                                var termsofUseUrl: String = ""
                                var privacyPolicyUrl: String = ""
                                var contactUrl: String = ""
                                var packageCheckout: String = ""
                                var subscriptionPolicyUrl: String = ""
                                var packageInn: String = "0"
                                var frequency = 0
                                var weekAllow = "false"

                                lifecycleScope.launch {
                                }
                            }

                            // This start sits outside the isFinishing check, so PremiumNewActivity
                            // opens even when the pageUrl step was skipped.
                            val intent =
                                Intent(this, PremiumNewActivity::class.java)
                            intent.putExtra("fromCardView", "fromCardView")
                            startActivity(intent)
                        }
                        val mEditor =
                            mViewModel.appPreferences.prefs.edit()
                        mEditor.putBoolean("SPLASH_FIRST_LOAD_SHOW", true)
                        mEditor.apply()
                    } else {
                        val bundle = Bundle()
                        bundle.putString(
                            "flow_name",
                            "triggered when odd times of app open in MainActivity",
                        )
                        firebaseAnalytics.logEvent(
                            "premium_triggered",
                            bundle,
                        )

                        val intent =
                            Intent(this, PremiumActivity::class.java)
                        startActivity(intent)
                    }

                    // Reached only by users who are neither premium nor in the review state, once
                    // the app is ready and not opened from a push.
                    run {
                        try {
                            if (intent.getBooleanExtra("fromOneTimeNotifiacation", false)) {
                                openedFromNotification = true
                            }

                            if (intent.getBooleanExtra("fromOneTimeArticle", false)) {
                                openedFromNotification = true
                            }

                            // appOpenedtime counts these qualifying launches and is stored before
                            // any early return, so it grows even when no offer is shown.
                            val count =
                                (
                                    getSharedPreferences(
                                        packageName,
                                        MODE_PRIVATE,
                                    ).getInt("appOpenedtime", 0) + 1
                                    )
                            getSharedPreferences(packageName, MODE_PRIVATE).edit()
                                .putInt("appOpenedtime", count).apply()

                            if (!openedFromNotification) {
                                return@run
                            }


                            try {
                                val connMgr =
                                    getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                                val networkInfo = connMgr.getActiveNetworkInfo()
                                if (networkInfo != null) {
                                    if (!networkInfo.isConnected) {
                                        return@run
                                    }
                                } else {
                                    return@run
                                }
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }


                            // The one-time offer needs introductoryshow set and premiumapp unset
                            // in the package-named preferences.
                            if (getSharedPreferences(packageName, MODE_PRIVATE).getBoolean(
                                    "introductoryshow",
                                    false,
                                ) && !getSharedPreferences(packageName, MODE_PRIVATE).getBoolean(
                                    "premiumapp",
                                    false,
                                )
                            ) {
                                Timber.tag("calendartime").d(
                                    "morning data is " + getSharedPreferences(
                                        packageName,
                                        MODE_PRIVATE,
                                    )
                                        .getInt("appOpenedtime", 0) + " the data : " + getString(
                                        R.string.commodity_one_time_notificatioon_value,
                                    ),
                                )

                                val onPurchased: () -> Unit = {
                                }
                                Timber.d("here 3")
                                val onClosed: () -> Unit = {
                                    MainActivityListener(this, 0).scheduleOneTimeNotification()
                                }
                                try {
                                    Timber.d("here 5")
                                    // The check reads the already incremented count, so the offer
                                    // appears on the first three qualifying launches. A stored 2
                                    // becomes 3 and shows it; a stored 3 becomes 4 and returns.
                                    if (getSharedPreferences(packageName, MODE_PRIVATE)
                                            .getInt("appOpenedtime", 0) >= 4
                                    ) {
                                        return@run
                                    }
                                    Timber.d("here 6")
                                    Intent(this, MainActivity::class.java)
                                    val appPackageName = packageName
                                    // These callbacks must be set before PremiumOneTime starts.
                                    // Closing the offer without buying schedules a one-time
                                    // notification through MainActivityListener.
                                    PurchaseCallbacks.onPurchased = onPurchased
                                    PurchaseCallbacks.packageName = appPackageName
                                    PurchaseCallbacks.onClosed = onClosed

                                    val intent =
                                        Intent(this, PremiumOneTime::class.java)
                                    intent.putExtra("packageId", "photo.color.changer.editor")
                                    // getIntent is needed here because the local intent shadows
                                    // the activity's own; the two notification extras are copied
                                    // onto the offer intent.
                                    if (getIntent().getBooleanExtra(
                                            "fromOneTimeNotifiacation",
                                            false,
                                        )
                                    ) {
                                        intent.putExtra("fromOneTimeNotifiacation", true)
                                    }
                                    if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
                                        intent.putExtra("fromOneTimeArticle", true)
                                    }
                                    startActivity(intent)

                                    try {
                                        val bundle = Bundle()
                                        // The event records the stored languageset value, or "en"
                                        // when none is stored.
                                        bundle.putString(
                                            "language",
                                            getSharedPreferences(packageName, MODE_PRIVATE)
                                                .getString("languageset", "en"),
                                        )
                                        FirebaseAnalytics.getInstance(this)
                                            .logEvent("oneTimeNotificationOpened", bundle)
                                    } catch (e: Exception) {
                                        Timber.e("here 7 " + e)
                                        e.printStackTrace()
                                    }
                                } catch (e: Exception) {
                                    Timber.e("here 8 " + e)
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            Timber.e("here 9 " + e)
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Tints bar items from the view model colors, with checked items in primary and unchecked
     * items in secondary. It falls back to black or grey per color when one cannot be parsed, then
     * paints the background and wires the bar to navController. A null bar is ignored.
     */
    private fun setupBottomNavigationBar(bottomNav: BottomNavigationView?) {
        if (bottomNav==null)return

        // Get primary and secondary colors from the view model
        try {
            val primaryColor = try {
                Color.parseColor(mViewModel.primaryColor)
            } catch (e: Exception) {
                Color.parseColor("#000000")
            }
            val secondaryColor = try {
                Color.parseColor(mViewModel.secondaryColor)
            } catch (e: Exception) {
                Color.parseColor("#676767")
            }
            // Create a color state list with the primary color for selected items
            val colorStateList =
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked),
                    ),
                    intArrayOf(
                        primaryColor,
                        secondaryColor,
                    ),
                )

            bottomNav.itemIconTintList = colorStateList
            bottomNav.itemTextColor = colorStateList
            // Apply the color to the background as well
            applyNavBackground(bottomNav)
            Log.d(
                "ThemeManager",
                "Applied navigation colors - Primary: " + mViewModel.primaryColor + ", Secondary: " + mViewModel.secondaryColor,
            )
            Log.d("ThemeManager", "Applied gradient: " + mViewModel.gradient)
        } catch (e: Exception) {
            Log.e("ThemeManager", "Error updating bottom nav colors: ${e.message}")
            e.printStackTrace()
        }

        // NavigationUI installs its own item-selected listener; the setOnItemSelectedListener call
        // below replaces it, so taps are handled by MainActivityListener.
        NavigationUI.setupWithNavController(bottomNav, navController)

        // With a reselected listener set, tapping the current item calls this empty handler
        // instead of the selected listener, so reselection does nothing.
        bottomNav.setOnItemReselectedListener {
        }
        bottomNav.setOnItemSelectedListener(MainActivityListener(this, 0))
    }

    /**
     * Handles notification taps that reach the running activity. The new intent is not stored with
     * setIntent, so getIntent elsewhere still returns the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val title = intent?.getStringExtra("title")
        val body = intent?.getStringExtra("body")
        val deeplink = intent?.getStringExtra("deeplink")
        val payload = intent?.getStringExtra("payload")

        Timber.d(
            "Title noti 1 " + title + " \nBody noti " + body + " \ndeeplink " + deeplink + " \npayload " + payload,
        )

        // && binds tighter than ||, so this reads as a non-null deeplink containing either marker.
        if (deeplink != null && deeplink.contains("home-pushmessage-sidebyside") || deeplink != null && deeplink.contains(
                "baby-gen-result",
            )
        ) {
            mViewModel.openedFromPush = true
            val intent =
                Intent(this, PushNotiSideBySideActivity::class.java)
            // CLEAR_TASK with NEW_TASK clears the existing task, this activity included, before
            // the side-by-side screen starts.
            intent.flags =
                (Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("payload", payload)
            startActivity(intent)
        }

        // Checked independently of the push branch above, so one intent can start both screens.
        if (intent?.getStringExtra("fromCardView") == "fromCardNotifyPremium") {
            val intent =
                Intent(this, NewOnboardingActivity::class.java)
            intent.putExtra("OfferPageOpen", true)
            startActivity(intent)
        }
    }

    /**
     * Runs on every return to the foreground, so the date check, config fetch and locale update
     * repeat each time.
     */
    override fun onResume() {
        super.onResume()
        // Reset the daily counters on a new date
        if (mViewModel.appPreferences.prefs.getString("CURRENT_DATE", null) != LocalDate.now().toString()) {
            val deviceToday = LocalDate.now().toString()
            mViewModel.appPreferences.setCurrentDate(deviceToday)
            mViewModel.appPreferences.setDailyFreeUsages(0)
            mViewModel.appPreferences.setDailyFreeBeta(0)
            mViewModel.appPreferences.setDailyFreeDelta(0)
            mViewModel.appPreferences.setDailyFreeOther(0)
        }


        val mFirebaseRemoteConfig = remoteConfig

        // fetch only downloads values; what happens on completion is left to MainActivityListener,
        // cast unchecked to a Void listener.
        @Suppress("UNCHECKED_CAST")
        mFirebaseRemoteConfig.fetch()
            .addOnCompleteListener(MainActivityListener(this, 2) as OnCompleteListener<Void>)

        var lang = ""

        // A null stored language becomes "", and Locale("") is the root locale; Locale.setDefault
        // changes the default for the whole process.
        run {
            lang =
                if (mViewModel.appPreferences
                        .language == null
                ) {
                    ""
                } else {
                    mViewModel.appPreferences
                        .language!!
                }
            val locale = Locale(lang)
            Locale.setDefault(locale)
        }
        val config =
            resources.configuration
        config.setLocale(
            Locale(
                if (mViewModel.appPreferences
                        .language == null
                ) {
                    ""
                } else {
                    mViewModel.appPreferences
                        .language
                },
            ),
        )
        // The locale is written into this activity's resources configuration so strings loaded
        // afterwards use it.
        resources.updateConfiguration(
            config,
            resources.displayMetrics,
        )

        // On API 33 and above the language is also set per app through AppCompat. An empty tag
        // gives an empty list, which follows the system language.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val appLocale: LocaleListCompat =
                LocaleListCompat.forLanguageTags(
                    if (mViewModel.appPreferences
                            .language == null
                    ) {
                        ""
                    } else {
                        mViewModel.appPreferences
                            .language
                    },
                )

            AppCompatDelegate.setApplicationLocales(appLocale)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
