/*
 * Shows a push-notification payload in a bundled HTML page inside a WebView, and carries out save
 * and share requests that the page makes through links. The payload extra from onCreate or
 * onNewIntent passes handleIntent's connectivity check, or the no-network dialog, on its way to
 * setUpWebView. That method loads the asset page and injects the payload once loading finishes.
 * Links holding one of four action routes are intercepted, gated on storage access, and passed
 * with their decoded media URL to MediaSaveAndShareCoroutine on an IO coroutine. On a new day,
 * onResume resets the daily counters; on every resume it also refreshes Remote Config and applies
 * the stored language.
 */
package dev.ai.generator.art.ui.pushnotisidebyside

import base.BaseActivity
import onboarding.PermissionHelper
import app.main.listeners.ExploreViewModel
import com.google.modernstorage.permissions.RequestAccess
import com.google.modernstorage.permissions.StoragePermissions
import com.google.modernstorage.permissions.StoragePermissions.Action
import com.google.modernstorage.permissions.StoragePermissions.CreatedBy
import com.google.modernstorage.permissions.StoragePermissions.FileType
import config.BaseValues
import timber.log.Timber
import databinding.ActivityPushNotiSideBySideBinding
import databinding.DialogBinding
import databinding.DialogCustomBinding
import databinding.DialogRatingBinding
import dev.ai.generator.art.R
import dev.ai.generator.art.ui.main.MainActivity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import app.accountdeletion.ClickHandler
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.time.LocalDate
import java.util.Locale

class PushNotiSideBySideActivity : BaseActivity() {

    /**
     * Null until onCreate inflates it, and setUpWebView does nothing while it or its WebView is
     * null, so handleIntent must run after inflation.
     */
    private var binding: ActivityPushNotiSideBySideBinding? = null
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var prefs: SharedPreferences

    val viewModel: ExploreViewModel by viewModels()
    private val permissionChecker = StoragePermissions(this)

    private val remoteConfig: FirebaseRemoteConfig by lazy { Firebase.remoteConfig }
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts; the grant result is ignored.
     */
    private val permissionLauncher: ActivityResultLauncher<RequestAccess.Args> =
        registerForActivityResult(RequestAccess()) { Unit }

    /**
     * Checks media permissions and requests them if any is missing
     * @param block to be executed if all permissions are already granted
     */
    private fun checkPermissionsThen(block: () -> Unit) {
        val mediaPermissionList = listOf(FileType.Image, FileType.Document)
        // When access is missing, only the request is launched and block is dropped, so a save or
        // share tap has to be repeated after the user grants access.
        if (permissionChecker.hasAccess(Action.READ_AND_WRITE, mediaPermissionList, CreatedBy.Self).not()) {
            val failedPermissions = StoragePermissions.getPermissions(Action.READ_AND_WRITE, listOf(FileType.Image, FileType.Document), CreatedBy.Self)
            Timber.d("permissionsList ${failedPermissions.joinToString()}")
            permissionLauncher.launch(RequestAccess.Args(Action.READ_AND_WRITE, listOf(FileType.Image, FileType.Document), CreatedBy.Self))
        } else {
            block()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPushNotiSideBySideBinding.inflate(layoutInflater)
        setContentView(binding?.root)


        val nightModeFlags =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            viewModel.theme = "dark"
        } else {
            viewModel.theme = "light"
        }
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        handleIntent(getIntent())

        BaseValues(this)
        permissionHelper = PermissionHelper(this, this)

        prefs = this.getSharedPreferences("photo.color.changer.editor", MODE_PRIVATE)
    }

    /**
     * A new notification reaching a running instance reloads the page with its payload; setIntent
     * is not called, so getIntent keeps returning the first intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reset the daily counters once the stored date is no longer today
        if (viewModel.appPreferences.prefs.getString("CURRENT_DATE", null) != LocalDate.now().toString()) {
            // A missing stored date reads as null, which never equals today's text, so the very
            // first resume also stores the date and zeroes all four counters.
            viewModel.appPreferences.setCurrentDate(LocalDate.now().toString())
            viewModel.appPreferences.dailyFreeUsages = 0
            viewModel.appPreferences.dailyFreeBeta = 0
            viewModel.appPreferences.dailyFreeDelta = 0
            viewModel.appPreferences.dailyFreeOther = 0
        }
        // Fetched values take effect only after activate, which runs only on a successful fetch;
        // otherwise the previously active values stay in use.
        remoteConfig.fetch().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                remoteConfig.activate()
            }
        }
        // Both the JVM default and this activity's resources switch to the stored language, but
        // views already inflated keep the text they were created with.
        Locale.setDefault(Locale(viewModel.appPreferences.language ?: ""))
        val configuration = resources.configuration
        configuration.setLocale(Locale(viewModel.appPreferences.language ?: ""))
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /**
     * The payload is null when the intent or its extra is missing; offline, the page loads only
     * after the user confirms the no-network dialog.
     */
    fun handleIntent(intent: Intent?) {
        // Read the notification payload from the intent
        var payload = intent?.getStringExtra("payload")

        Timber.d("payload $payload")

        // A failing connectivity check counts as connected
        var isInternetAvailable = true
        try {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            isInternetAvailable = activeNetwork != null && activeNetwork.isConnected()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if(isInternetAvailable){
            setUpWebView(payload ?: "")
        }else{
            showNoNetworkDialog {
                setUpWebView(payload ?: "")
            }
        }
    }

    /**
     * Reconfigures the WebView on every call, so each new intent installs a fresh client capturing
     * the new payload before the page reloads.
     */
    fun setUpWebView(payload: String) {
        binding?.webView?.let {
            val webSettings = it.getSettings()
            webSettings.setJavaScriptEnabled(true)
            webSettings.setAllowContentAccess(true)
            webSettings.setAllowFileAccess(false)
            webSettings.setAllowUniversalAccessFromFileURLs(false)
            webSettings.setBlockNetworkLoads(false);
            webSettings.setDomStorageEnabled(true);
            it.webViewClient = object : WebViewClient() {
                // Runs after every finished load, so each reload passes the payload again;
                // JSONObject.quote makes it a JS string literal, e.g. say "hi" arrives as "say
                // \"hi\"".
                override fun onPageFinished(view: WebView, url: String) {
                    // Hand the payload to the page once it has loaded
                    it.loadUrl("javascript:yourTestFunction(${JSONObject.quote(payload)})")
                }

                // The page's save and share links: "<action>/<media URL, URL-encoded>".
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Actions 1 to 4 of MediaSaveAndShareCoroutine, in this order.
                    val routes = listOf("download-image/", "download-video/", "share-image/", "share-video/")
                    val link = request.url.toString()
                    // Routes match by contains, in list order, and the first hit wins; a link with
                    // none of them returns false and the WebView navigates to it normally.
                    val route = routes.firstOrNull { link.contains(it) } ?: return false
                    // Everything after the route's first occurrence is percent-decoded, e.g. a
                    // link ending in share-video/x%2Fy.mp4 gives media URL x/y.mp4 with action 4.
                    val mediaUrl = Uri.decode(link.substringAfter(route))
                    checkPermissionsThen {
                        // The work runs on the IO dispatcher in the activity's lifecycle scope, so
                        // it is cancelled when the activity is destroyed.
                        lifecycleScope.launch(Dispatchers.IO) {
                            try {
                                // The route's index plus one gives the action number, 1 to 4;
                                // errors are only printed, and nothing is shown to the user.
                                MediaSaveAndShareCoroutine(this@PushNotiSideBySideActivity, mediaUrl, routes.indexOf(route) + 1).invoke()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // True keeps the WebView on the current page for every matched route, whether
                    // or not the action ends up running.
                    return true
                }
            }

            val appIdFlavor = "photo.color.changer.editor"
            Timber.d("file:///android_asset/ai-anime-art-web/render-from-push-message-side-by-side.html?appname=${appIdFlavor}&lang=${viewModel.appPreferences.language}")
            // The page gets the app name and language as query parameters; a null language is
            // inserted as the text null by the string template.
            it.loadUrl("file:///android_asset/ai-anime-art-web/render-from-push-message-side-by-side.html?appname=${appIdFlavor}&lang=${viewModel.appPreferences.language}")
        }
    }

    fun fetchNotificationsAsync(url: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.fetchNotifications(url)
        }
    }

    private fun showErrorDialog(message: String) = AlertDialog.Builder(this)
        .setTitle(getString(R.string.error_loading_data))
        .setMessage(message)
        .setCancelable(false)
        .setNeutralButton(getString(R.string.ok)) { _, _ -> }
        .create()
        .show()

    private fun showImageDialog(callback: () -> Unit) {
        val dialogBinding = DialogRatingBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .show()

        dialogBinding.positiveButton.setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }

        dialogBinding.negativeButton.setOnClickListener {
            dialog.dismiss()
        }

    }

    private fun showDocumentDialog(callback: () -> Unit) {
        val dialogBinding = DialogCustomBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this)
                .setView(dialogBinding.root)

                .setCancelable(false)
                .show()

        dialogBinding.positiveButton.setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }

        dialogBinding.negativeButton.setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * The dialog is non-cancelable, so the user must press a button. Positive dismisses it and
     * runs callback, which from handleIntent loads the page offline; the negative button goes to
     * ClickHandler with this dialog and -1.
     */
    public fun showNoNetworkDialog(callback: () -> Unit){
        val dialogBinding = DialogBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .show()
        dialogBinding.positiveButton.setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }
        dialogBinding.negativeButton.setOnClickListener(ClickHandler(this, dialog, -1))
    }

}
