/*
 * Hosts a WebView that loads a bundled HTML page from the app's assets, passing the device id, app
 * name and language from ExploreViewModel as query parameters. onViewCreated records the
 * night-mode state in the view model and checks connectivity. It then either loads the page at
 * once or shows a non-cancelable offline dialog whose positive button retries the load. onResume
 * reapplies the stored language to the default Locale and the resources each time the fragment
 * returns, and a back press finishes the whole activity.
 */
package dev.ai.generator.art.ui.explore

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import app.accountdeletion.ClickHandler
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import config.BaseValues

import dagger.hilt.android.AndroidEntryPoint

import databinding.DialogBinding
import databinding.FragmentExploreBinding

import java.util.Locale

import com.github.ajalt.timberkt.d

import app.main.listeners.ExploreViewModel

@AndroidEntryPoint(Fragment::class)
class ExploreFragment : Hilt_ExploreFragment() {

    /**
     * Valid only between onCreateView and onDestroyView, and cleared in onDestroyView so that the
     * fragment does not hold the destroyed view.
     */
    private var binding: FragmentExploreBinding? = null
    /**
     * Kept so that onDestroyView can dismiss a dialog that is still showing when the view goes
     * away.
     */
    private var offlineDialog: AlertDialog? = null
    val viewModel: ExploreViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {

        binding = FragmentExploreBinding.inflate(inflater, container, false)
        return binding!!.root
    }



    override fun onDestroyView() {
        super.onDestroyView()
        offlineDialog?.dismiss()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // A null stored language is replaced by "" both here and in the two calls below.
        val lang = viewModel.appPreferences.language ?: ""
        val locale = Locale(lang)
        Locale.setDefault(locale)
        val config = resources.configuration
        config.setLocale(Locale(viewModel.appPreferences.language ?: ""))
        // This updates the configuration of the fragment's resources in place, so strings loaded
        // afterwards use the stored language.
        resources.updateConfiguration(config, resources.displayMetrics)

        // From TIRAMISU on, the platform keeps the app's own locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleListCompat.forLanguageTags(
                viewModel.appPreferences.language ?: ""
            )
                .let { localeList ->
                    AppCompatDelegate.setApplicationLocales(localeList)
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the night bits of uiMode are compared, giving "dark" for night mode and "light"
        // otherwise.
        viewModel.mode = if (((resources.configuration.uiMode
                    and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
        ) {
            "dark"
        } else {
            "light"
        }

        BaseValues(
            context = requireContext(),
            imageCount = 3
        )

        val sharedPreferences = requireContext().getSharedPreferences(
            "photo.color.changer.editor", Context.MODE_PRIVATE
        )

        // Remote debugging of WebView content is switched on only when the app is built
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        // A failed check counts as online
        val isOnline = try {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A null activeNetworkInfo, meaning no default network, makes isOnline false.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            activeNetworkInfo?.isConnected == true // Check if the network is connected
        } catch (e: Exception) {
            e.printStackTrace()
            true
        }

        if (isOnline) {
            setUpWebView()
        } else {
            // A retry loads the page again without rechecking connectivity.
            val retryCallback = {
                setUpWebView() // Retry loading WebView when "Try Again" button is pressed
            }

            // Inflate the custom dialog
            val dialogBinding = DialogBinding.inflate(layoutInflater)
            val alertDialog = AlertDialog.Builder(requireContext())
                .apply {
                    setView(dialogBinding.root)  // Set the custom view
                    // A non-cancelable dialog also ignores the back button, so it closes only
                    // through its buttons.
                    setCancelable(false)        // Prevent dismissal by touching outside
                }.create().also { offlineDialog = it }

            // Set listeners for button actions
            dialogBinding.positiveButton.setOnClickListener {
                alertDialog.dismiss()
                retryCallback()
            }

            dialogBinding.negativeButton.setOnClickListener(ClickHandler(this, alertDialog, 1))

            alertDialog.show()
        }

        // The callback is bound to viewLifecycleOwner, so it is removed with the view. While it is
        // active, back finishes the activity instead of popping this fragment.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            requireActivity().finish()
        }

    }

    private fun setUpWebView() {
        // JavaScript and DOM storage are on for the page's scripts. File access is allowed, but
        // access from file URLs to other files or origins is off. LOAD_NO_CACHE makes every load
        // ignore the HTTP cache.
        binding?.webView?.settings!!.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            allowUniversalAccessFromFileURLs = false
            allowFileAccessFromFileURLs = false
            blockNetworkLoads = false
            domStorageEnabled = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            cacheMode = WebSettings.LOAD_NO_CACHE
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Both callbacks only log and then keep the default WebViewClient behaviour.
        binding?.webView?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                d { "JS Loaded" }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                d { "Error" + error.toString() }
            }

        }

        // Set a custom WebChromeClient
        binding?.webView?.webChromeClient = object : WebChromeClient() {}

        d { """file:///android_asset/ai-anime-art-web/anime-aiart-explore.html?deviceid=${viewModel.deviceId}&appname=photo.color.changer.editor&lang=${viewModel.appPreferences.language}""" }
        // deviceId and the language reach the page only through this query string, so every call
        // loads the page again with the current values.
        binding?.webView?.loadUrl("""file:///android_asset/ai-anime-art-web/anime-aiart-explore.html?deviceid=${viewModel.deviceId}&appname=photo.color.changer.editor&lang=${viewModel.appPreferences.language}""")

    }


}
