package dev.ai.generator.art.ui.pushnotisidebyside

import base.BaseActivity
import base.PermissionHelper
import app.main.listeners.ExploreViewModel
import permission.MediaPermission
import permission.PermissionContract
import permission.PermissionRequest
import permission.PermissionState
import core.BaseValues
import logging.Logger
import utils.filterFailed
import databinding.ActivityBinding
import databinding.DialogBinding
import databinding.DialogCustomBinding
import databinding.DialogRatingBinding
import dev.ai.generator.art.R
import dev.ai.generator.art.ui.main.MainActivity
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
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
    companion object {
        const val MODE_DEFAULT = 0
    }

    private var binding: ActivityBinding? = null
    private lateinit var permissionHelper: PermissionHelper
    private lateinit var prefs: SharedPreferences

    private val viewModel: ExploreViewModel by viewModels()
    private val permissionChecker = PermissionState(this)

    private val remoteConfig: FirebaseRemoteConfig by lazy { Firebase.remoteConfig }
    private val firebaseAnalytics: FirebaseAnalytics by lazy { Firebase.analytics }

    private val permissionLauncher: ActivityResultLauncher<PermissionRequest> =
        registerForActivityResult(PermissionContract()) { Unit }

    /**
     * Checks media permissions and requests them if any is missing
     * @param block to be executed if all permissions are already granted
     */
    private fun checkPermissionsThen(block: () -> Unit) {
        val mediaPermissionList = listOf(MediaPermission.Image, MediaPermission.Document)
        if (permissionChecker.checkOneOff(mediaPermissionList).not()) {
            val failedPermissions = listOf(MediaPermission.Image, MediaPermission.Document).filterFailed
            Logger.debug("permissionsList ${failedPermissions.joinToString()}")
            permissionLauncher.launch(PermissionRequest(listOf(MediaPermission.Image, MediaPermission.Document)))
        } else {
            block()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        val i = Intent(this, MainActivity::class.java)
        startActivity(i)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding?.root)


        val nightModeFlags =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            viewModel.setDarkMode("dark")
        } else {
            viewModel.setDarkMode("light")
        }
        WebView.setWebContentsDebuggingEnabled(true)
        handleIntent(getIntent())

        BaseValues(this)
        permissionHelper = PermissionHelper(this, this)

        prefs = this.getSharedPreferences("photo.color.changer.editor", MODE_PRIVATE)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reset the daily counters once the stored date is no longer today
        if (viewModel.tinyDb.prefs.getString("CURRENT_DATE", null) != LocalDate.now().toString()) {
            viewModel.tinyDb.setCurrentDate(LocalDate.now().toString())
            viewModel.tinyDb.setDailyUsageCount(0)
            viewModel.tinyDb.setDailyAdCount(0)
            viewModel.tinyDb.setDailyRenderCount(0)
            viewModel.tinyDb.setDailyDownloadCount(0)
        }
        remoteConfig.reset()
        remoteConfig.fetch(0).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                remoteConfig.activate()
            }
        }
        Locale.setDefault(Locale(viewModel.tinyDb.getCurrentLanguage() ?: ""))
        val configuration = resources.configuration
        configuration.setLocale(Locale(viewModel.tinyDb.getCurrentLanguage() ?: ""))
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    fun handleIntent(intent: Intent?) {
        // Read the notification payload from the intent
        var payLoad = intent?.getStringExtra("payload")

        Logger.debug("payload $payLoad")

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
            setUpWebView(payLoad ?: "")
        }else{
            showNoNetworkDialog {
                setUpWebView(payLoad ?: "")
            }
        }
    }

    fun setUpWebView(notificationId: String) {
        binding?.webView?.let {
            val webSettings = it.getSettings()
            webSettings.setJavaScriptEnabled(true)
            webSettings.setAllowContentAccess(true)
            webSettings.setAllowFileAccess(true)
            webSettings.setAllowUniversalAccessFromFileURLs(true)
            webSettings.setBlockNetworkLoads(false);
            webSettings.setDomStorageEnabled(true);
            it.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Hand the payload to the page once it has loaded
                    it.loadUrl("javascript:yourTestFunction(${JSONObject.quote(notificationId)})")
                }
            }

            val appIdFlavor = "photo.color.changer.editor"
            Logger.debug("file:///android_asset/ai-anime-art-web/render-from-push-message-side-by-side.html?appname=${appIdFlavor}&lang=${viewModel.tinyDb.getCurrentLanguage()}")
            it.loadUrl("file:///android_asset/ai-anime-art-web/render-from-push-message-side-by-side.html?appname=${appIdFlavor}&lang=${viewModel.tinyDb.getCurrentLanguage()}")
        }
    }

    private fun fetchNotificationsAsync(notificationId: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.fetchNotifications(notificationId)
        }
    }

    private fun handlePayloadAsync(payload: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.handlePayload(payload)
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

        dialogBinding.btnRateUs.setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }

        dialogBinding.imgClose.setOnClickListener {
            dialog.dismiss()
        }

    }

    private fun showDocumentDialog(callback: () -> Unit) {
        val dialogBinding = DialogCustomBinding.inflate(layoutInflater)

        val dialog = AlertDialog.Builder(this)
                .setView(dialogBinding.root)

                .setCancelable(false)
                .show()

        dialogBinding.btnRateUs.setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }

        dialogBinding.imgClose.setOnClickListener {
            dialog.dismiss()
        }

    }

    public fun showNoNetworkDialog(callback: () -> Unit){
        val dialogBinding = DialogBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogBinding.root)
            .setCancelable(false)
            .show()
        dialogBinding.btnRateUs.setOnClickListener {
            dialog.dismiss()
            callback.invoke()
        }
        dialogBinding.imgClose.setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

}
