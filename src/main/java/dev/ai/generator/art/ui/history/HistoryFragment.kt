/*
 * Hosts the history page in a WebView and acts as its native side. A connectivity check decides
 * between loading the page and a retry dialog. A WebView client decodes JSON carried in the page's
 * links and passes it to download, share and preview actions, and a JavaScript bridge is exposed
 * to the page. Saving and sharing pass a media permission check, then run a background task per
 * URL. The binding and offline dialog live only between onCreateView and onDestroyView.
 */
package dev.ai.generator.art.ui.history

import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras

import ads.InterstitialAd2

import app.accountdeletion.ClickHandler
import app.favourites.bridge.FavouriteActionHandler
import app.history.download.HistoryAllDownloadAction
import app.history.download.HistoryDownloadAction
import app.history.download.HistoryLookup
import app.history.download.HistoryMediaTask
import app.main.listeners.ExploreViewModel
import app.main.listeners.JavascriptBridge

import com.google.modernstorage.permissions.RequestAccess
import com.google.modernstorage.permissions.StoragePermissions
import com.google.modernstorage.permissions.StoragePermissions.Action
import com.google.modernstorage.permissions.StoragePermissions.CreatedBy
import com.google.modernstorage.permissions.StoragePermissions.FileType

import common.ImageMessage

import dagger.hilt.android.AndroidEntryPoint

import databinding.DialogBinding
import databinding.FragmentHistoryBinding

import dev.ai.generator.art.data.model.DownloadAllImageResponse
import dev.ai.generator.art.data.model.DownloadResponse

import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import timber.log.Timber

/**
 * The history tab: the bundled history page in a WebView, whose download and share links save the
 * user's images (and videos) to the gallery or share them.
 */
@AndroidEntryPoint(Fragment::class)
class HistoryFragment : Hilt_HistoryFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; null means no view, and loadHistoryPage
     * then does nothing.
     */
    private var binding: FragmentHistoryBinding? = null
    /**
     * Kept so onDestroyView can dismiss a dialog still showing.
     */
    private var noInternetDialog: AlertDialog? = null

    /** The main screen's view model, shared with its other tabs. */
    @Suppress("UNCHECKED_CAST")
    val viewModel: ExploreViewModel by ViewModelLazy(
        ExploreViewModel::class,
        HistoryLookup(this, 2) as () -> ViewModelStore,
        HistoryLookup(this, 4) as () -> ViewModelProvider.Factory,
        HistoryLookup(this, 3) as () -> CreationExtras
    )

    /**
     * Built on first use by checkPermissionsThen.
     */
    @Suppress("UNCHECKED_CAST")
    private val permissionState: StoragePermissions by lazy(HistoryLookup(this, 5) as () -> StoragePermissions)

    /** Shows an image the page asked to preview. */
    @Suppress("UNCHECKED_CAST")
    val imageDialog: Dialog by lazy(HistoryLookup(this, 0) as () -> Dialog)

    /**
     * Registered in a field initializer because activity-result launchers must be registered
     * before the fragment is started; the callback ignores the result, so a granted request does
     * not rerun the blocked action.
     */
    private val permissionLauncher: ActivityResultLauncher<RequestAccess.Args> =
        registerForActivityResult(RequestAccess()) { Unit }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated against the container for layout params but not attached; the fragment manager
        // adds the returned view.
        binding = FragmentHistoryBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed so it does not outlive the view, and the binding is dropped so
        // the destroyed view is not held while the fragment lives on.
        noInternetDialog?.dismiss()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A failed check counts as online
        val isOnline = try {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network gives null, which compares false, so the screen counts as offline.
            connectivityManager.activeNetworkInfo?.isConnected == true
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }

        if (isOnline) {
            loadHistoryPage()
        } else {
            // HistoryLookup(this, 1) is the retry action; the dialog runs it after dismissing
            // itself.
            showNoInternetDialog(HistoryLookup(this, 1))
        }
    }

    /** Sets up the WebView and loads the history page. */
    fun loadHistoryPage() {
        val webView = binding?.webView ?: return
        // JavaScript and DOM storage serve the page's script; LOAD_NO_CACHE makes each load fetch
        // resources afresh instead of from the cache.
        webView.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val link = request.url.toString()
                return try {
                    // Plus signs are escaped first because URLDecoder turns '+' into a space: a
                    // payload holding a+b becomes a%2Bb and decodes back to a+b.
                    val decodedUrl = URLDecoder.decode(link.replace("+", "%2B"), Charsets.UTF_8.displayName())
                    when {
                        // Markers are tested on the raw link in this order, so download-all wins
                        // when a link also holds another marker; the JSON after the first marker
                        // in the decoded text is parsed into the branch's model.
                        link.contains("download-all/") -> {
                            val response = Json.decodeFromString(DownloadAllImageResponse.serializer(), decodedUrl.substringAfter("download-all/"))
                            HistoryAllDownloadAction(response, this@HistoryFragment, 0).invoke()
                            true
                        }
                        link.contains("download/") -> {
                            val response = Json.decodeFromString(DownloadResponse.serializer(), decodedUrl.substringAfter("download/"))
                            HistoryDownloadAction(this@HistoryFragment, response, 1).invoke()
                            true
                        }
                        link.contains("share/") -> {
                            val response = Json.decodeFromString(DownloadResponse.serializer(), decodedUrl.substringAfter("share/"))
                            HistoryDownloadAction(this@HistoryFragment, response, 7).invoke()
                            true
                        }
                        link.contains("preview/") -> {
                            val response = Json.decodeFromString(DownloadResponse.serializer(), decodedUrl.substringAfter("preview/"))
                            HistoryDownloadAction(this@HistoryFragment, response, 2).invoke()
                            true
                        }
                        else -> false
                    }
                } catch (e: Exception) {
                    // Malformed JSON, or a key the model lacks (the default Json rejects unknown
                    // keys), is logged and the link is still consumed, so the WebView never
                    // navigates to it; links with none of the markers return false and load
                    // normally.
                    Timber.e(e)
                    true
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {}

        // The bridge is reachable from the page's script as window.AndroidBridge; interfaces added
        // now take effect on the next load, which is why this precedes loadUrl.
        webView.addJavascriptInterface(
            JavascriptBridge(requireContext(), webView, viewModel.appPreferences, FavouriteActionHandler(this, 1) as (String, String) -> Unit, {}),
            "AndroidBridge"
        )

        // Device id and language are read once here, so a later language change shows only after
        // the page reloads.
        webView.loadUrl("""file:///android_asset/ai-anime-art-web/anime-aiart-history.html?deviceid=${viewModel.deviceId}&appname=photo.color.changer.editor&lang=${viewModel.appPreferences.language}""")
    }

    /** A non-cancelable dialog: try again dismisses it and runs onRetry; quit leaves the screen. */
    fun showNoInternetDialog(onRetry: () -> Any?) {
        // Each call builds a fresh dialog and replaces the stored reference.
        val dialogBinding = DialogBinding.inflate(layoutInflater)
        val alertDialog = AlertDialog.Builder(requireContext())
            .apply {
                setView(dialogBinding.root)
                // Back and outside taps cannot dismiss it, so the user must pick one of the two
                // buttons.
                setCancelable(false)
            }.create().also { noInternetDialog = it }

        dialogBinding.positiveButton.setOnClickListener {
            alertDialog.dismiss()
            onRetry()
        }

        dialogBinding.negativeButton.setOnClickListener(ClickHandler(this, alertDialog, 3))

        alertDialog.show()
    }

    /**
     * Checks media permissions and requests them if any is missing
     * @param block to be executed if all permissions are already granted
     */
    private fun checkPermissionsThen(block: () -> Unit) {
        // Access is checked for reading and writing both images and documents, limited to files
        // this app created.
        val mediaPermissionList = listOf(FileType.Image, FileType.Document)
        if (permissionState.hasAccess(Action.READ_AND_WRITE, mediaPermissionList, CreatedBy.Self).not()) {
            Timber.d("permissionsList ${StoragePermissions.getPermissions(Action.READ_AND_WRITE, mediaPermissionList, CreatedBy.Self).joinToString()}")
            // When access is missing the request is launched and block is dropped, so the user has
            // to repeat the action after granting.
            permissionLauncher.launch(RequestAccess.Args(Action.READ_AND_WRITE, mediaPermissionList, CreatedBy.Self))
        } else {
            block()
        }
    }

    /** Runs one HistoryMediaTask selector for url off the main thread, once media access is granted. */
    private fun runMediaTask(url: String, selector: Int) = checkPermissionsThen {
        // lifecycleScope belongs to the fragment, not its view, so the task is cancelled when the
        // fragment is destroyed; it runs on the IO dispatcher and failures are only printed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                HistoryMediaTask(this@HistoryFragment, url, selector).invoke()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Strips the query before testing the extension, ignoring case: clip.MP4?sig=1 is a video,
         * while clip.mp4#t is not, because the fragment stays.
         */
        private fun isVideo(url: String) = url.substringBefore('?').endsWith(".mp4", ignoreCase = true)

        /** Saves the image (or .mp4 video) at url to the gallery. */
        @JvmStatic
        fun saveToGallery(fragment: HistoryFragment, url: String) =
            fragment.runMediaTask(url, if (isVideo(url)) 1 else 0)

        /** Saves the image (or .mp4 video) at url to the gallery and opens a share chooser for it. */
        @JvmStatic
        fun saveAndShare(fragment: HistoryFragment, url: String) =
            fragment.runMediaTask(url, if (isVideo(url)) 3 else 2)
    }
}
