/*
 * Connects the home screen's HTML/JavaScript page to the native app. The page signals an action by
 * navigating to a URL that carries a keyword and often a URL-encoded JSON payload.
 * shouldOverrideUrlLoading matches the keyword, decodes the payload into a model class and calls
 * into HomeFragment, its view model, analytics, the purchase helper and the ad helper. Native
 * values go back to the page as javascript: URLs passed to loadUrl, such as setIAPValues, loadPage
 * and triggerEncryption. Purchase flags are read from the fragment's shared preferences each time
 * a branch needs them, so a change stored there applies to the next link.
 */
package dev.ai.generator.art.ui.home

import ads.InterstitialAd2
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.lifecycle.lifecycleScope
import dev.ai.generator.art.R
import dev.ai.generator.art.data.model.CopyResponse
import dev.ai.generator.art.data.model.DownloadAllImageResponse
import dev.ai.generator.art.data.model.DownloadResponse
import dev.ai.generator.art.data.model.GeneratedImageResponse
import dev.ai.generator.art.data.model.PremiumResponse
import dev.ai.generator.art.data.model.ToastResponse
import dev.ai.generator.art.data.model.TokenPostRequest
import dev.ai.generator.art.ui.favourites.FavouritesActivity
import dev.ai.generator.art.ui.premium.PremiumActivity
import dev.ai.generator.art.ui.premium.PremiumNewActivity
import dev.ai.generator.art.ui.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import timber.log.Timber

/**
 * Keeps the WebView it drives and the fragment that owns it; all app state is reached through
 * homeFragment. requireContext and requireActivity throw when the fragment is not attached, and
 * the branches wrapped in try only log that failure.
 */
open class HomeFragmentWebViewClient(
    val webView: WebView,

    val homeFragment: HomeFragment,

) : WebViewClient() {


    /**
     * Runs when a page finishes loading. It hides the interstitial and, on the premium page only,
     * pushes the two stored prices into the page.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Hidden whatever page finished, so an interstitial opened by one of the showAd calls
        // below is hidden through the same helper on the next completed load.
        InterstitialAd2.hideAd()
        // The page URL is matched by substring, so a query string after premium.html still
        // matches. A null url skips the injection.
        if (url!=null && url.contains("anime-premium-page/premium.html")) {
            // Each call runs setIAPValues(plan, price) in the page with the value stored under the
            // lifetime or monthly key. A missing key gives an empty string, e.g.
            // setIAPValues('lifetime', ''). The value is placed between single quotes as is, so it
            // must not contain a quote.
            webView.loadUrl("javascript:setIAPValues('lifetime', '${homeFragment.sharedPreferences.getString("lifetime","")}'" + ")")
            webView.loadUrl("javascript:setIAPValues('monthly', '${homeFragment.sharedPreferences.getString("monthly","")}'" + ")")

        }



        Timber.d("Webview page finished $url")

    }

    /**
     * Only logs load failures. Calling super first keeps the WebView's own error handling in
     * place.
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)
        // Handle error details
        val errorDescription = error?.description.toString()
        // request?.url.toString() turns a null request into the text null instead of throwing, so
        // the log line is still written.
        val requestUrl = request?.url.toString()

        // Log the error
        Timber.e("WebView Error: $errorDescription for URL: $requestUrl")

    }
    /**
     * WebView reports responses with status 400 or above here. They are only logged, and what the
     * page shows is left unchanged.
     */
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        response: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, response)
        // Handle HTTP error
        val statusCode = response?.statusCode // HTTP Status Code (e.g., 404)
        // Both values are nullable; with a null response each one prints as null.
        val reasonPhrase = response?.reasonPhrase // Error Message

        // Log HTTP error details
        Timber.e("WebView HTTP Error: $reasonPhrase, Status: $statusCode")

    }

    /**
     * WebView calls this off the UI thread for every resource, so the blocking network calls below
     * do not stall the screen. Only URLs containing couple-face-swap-video are fetched here. Every
     * other URL, and any failed fetch, ends at super, which returns null so WebView loads the
     * resource itself.
     */
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {

        // A null request or URL goes straight to the default handling at the end.
        request?.url?.toString()?.let { url ->
            if (url.contains("couple-face-swap-video")) {
                try {
                    // For http and https URLs openConnection gives an HttpURLConnection. Any other
                    // scheme makes the cast throw, and the catch hands the request back to
                    // WebView.
                    val connection = URL(url).openConnection() as HttpURLConnection
                    // The values are in milliseconds, so 600000 is ten minutes. The read timeout
                    // limits each wait for more data, not the whole transfer.
                    connection.connectTimeout = 600000 // 10 minutes
                    connection.readTimeout = 600000 // 10 minutes

                    // Copy request headers
                    request.requestHeaders.forEach { (key, value) ->
                        connection.setRequestProperty(key, value)
                    }

                    // The method and the headers are copied so the server gets the same method and
                    // headers WebView would have sent.
                    connection.requestMethod = request.method
                    connection.connect()

                    // getInputStream throws for error statuses such as 404, and the catch then
                    // falls back to the default load. On success the open stream goes to WebView,
                    // which reads the body from it.
                    val inputStream = connection.inputStream
                    // The charset is the text after charset= in the content type: text/html;
                    // charset=utf-8 gives utf-8. video/mp4 has no marker, so substringAfter
                    // returns the empty default and ifEmpty turns it into null. Only the first
                    // value of each header is kept, and the reason phrase is always OK whatever
                    // the status code.
                    return WebResourceResponse(
                        connection.contentType,
                        connection.contentType?.substringAfter("charset=", "")?.ifEmpty { null },
                        connection.responseCode,
                        "OK",
                        connection.headerFields.mapValues { it.value.firstOrNull() ?: "" },
                        inputStream
                    )
                } catch (e: Exception) {
                    // Any failure, including a timeout, is logged and control falls through to the
                    // default handling below.
                    Timber.e(e, "Failed to intercept request: $url")
                }
            }
        }

        return super.shouldInterceptRequest(view, request)
    }



    /**
     * Decides every navigation the page makes. Returning true consumes the URL and keeps the
     * WebView on its page; reaching the final super call lets the load go ahead. Branches are
     * tested in order with contains, so the first keyword found anywhere in the URL, payload
     * included, wins. For example, a URL ending in /fav-list also contains /fav and reaches the
     * favourites list only because that branch comes first.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Logs the whole URL, including any encoded payload.
        Timber.d("Url loaded ${request?.url}")

        // Handle different types of URL patterns
        when {
            // Links to this host are swallowed: true is returned and nothing else happens, so the
            // page stays where it is.
            request?.url.toString().contains("https://stories.vendor.example") -> {
                return true
            }

            // This branch and anime-aiart-prompt do not return. After their side effects the when
            // ends and the final super call lets the WebView load the URL.
            request?.url.toString().contains("anime-aiart-result") -> {
                request?.url.toString()
                homeFragment.noOp()
            }

            // Asks the page to close itself through its closePage function instead of loading the
            // URL. The catch only logs, and both paths consume the link.
            request?.url.toString().contains("navigate-back") -> {
                try {
                    webView.loadUrl("javascript:closePage()")
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }



            request?.url.toString().contains("anime-aiart-prompt") -> {
                val user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                    "purchased",
                    false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "monthlySubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "sixMonthSubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "fullAppConsumable", false
                ) == false

                // Clears the flag that result-generated sets to true, before the prompt page
                // loads.
                homeFragment.viewModel.generated = false
            }


            // Copies page text to the clipboard. The URL must end in copy/ followed by URL-encoded
            // JSON that CopyResponse can parse.
            request?.url.toString().contains("copy") -> {
                try {
                    // A literal + is escaped to %2B before decoding because URLDecoder turns +
                    // into a space. So copy/%7B%22text%22%3A%22a+b%22%7D decodes to {"text":"a+b"}
                    // rather than a b. The branches below that escape + do so for the same reason.
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    // If copy/ is missing, substringAfter returns the whole decoded URL, the JSON
                    // parse throws, and the catch still consumes the link. Every payload branch
                    // below behaves the same way when its marker is absent.
                    val s = decodedUrl.substringAfter("copy/")
                    val copyResponse = Json.decodeFromString(CopyResponse.serializer(), s)


                    val clipboardManager =
                        homeFragment.requireActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip label is empty; only copyResponse.text goes on the clipboard.
                    clipboardManager.setPrimaryClip(
                        ClipData.newPlainText(
                            "",
                            copyResponse.text
                        )
                    )


                    // The toast text comes from the app's string resources through the WebView's
                    // context.
                    Toast.makeText(
                        homeFragment.requireContext(),
                        webView.context.getString(R.string.copied_to_clipboard),
                        Toast.LENGTH_SHORT
                    ).show()
                    // True keeps the WebView on its page. The catch returns true as well, so a bad
                    // payload is logged and dropped rather than loaded as a page.
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Opens one of two premium screens in turn, after logging premium_triggered with a
            // flow_name.
            request?.url.toString().contains("premium-page") -> {
                try {
                    val bundle = Bundle().apply {
                        putString("flow_name", "premium-page deeplink called from MainActivity")
                    }
                    homeFragment.analytics.logEvent("premium_triggered", bundle)

                    // premiumShownCount picks the screen: 0 opens PremiumActivity, 1 opens
                    // PremiumNewActivity, 2 PremiumActivity again, and so on. The three download
                    // branches use the same counter and rule, so they alternate together with this
                    // one.
                    if (homeFragment.viewModel.appPreferences.premiumShownCount % 2 == 0){
                        homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumActivity::class.java))
                    }else{
                        homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumNewActivity::class.java))
                    }
                    // The counter advances only after startActivity returns. If startActivity
                    // throws, the catch leaves the counter unchanged and the same screen is chosen
                    // next time.
                    homeFragment.viewModel.appPreferences.premiumShownCount =  homeFragment.viewModel.appPreferences.premiumShownCount + 1;

                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Starts a generation. user_unsubscribed is true only when all four flags read below
            // are false; a single true flag removes the rewarded ad.
            request?.url.toString().contains("create") -> {
                val user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                    "purchased",
                    false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "monthlySubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "sixMonthSubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "fullAppConsumable", false
                ) == false

                // The rewarded ad is requested here, and onGenerateClick still runs right after it
                // in the same call, whatever showRewardedAd does.
                if (user_unsubscribed == true && homeFragment.viewModel.appPreferences.isAdsEnabled()) {
                    homeFragment.showRewardedAd()
                }

                try {
                    // AI_ART_REMOVE_ERROR is written as true before generation starts. apply
                    // writes to disk in the background, but reads of these preferences in this
                    // process see the new value at once.
                    val editor = homeFragment.viewModel.appPreferences.prefs.edit()
                    editor.putBoolean("AI_ART_REMOVE_ERROR", true);
                    editor.apply()

                    homeFragment.onGenerateClick()
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Retries a generation. Unlike create, the ad condition also requires
            // appReviewLoginCheck to be false.
            request?.url.toString().contains("regenerate") -> {
                val user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                    "purchased",
                    false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "monthlySubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "sixMonthSubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "fullAppConsumable", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "appReviewLoginCheck", false
                ) == false

                if (user_unsubscribed == true && homeFragment.viewModel.appPreferences.isAdsEnabled()) {
                    homeFragment.showRewardedAd()
                }
                // Connectivity check: no active network, or one that reports itself not connected,
                // gives false. If the service lookup throws, the value stays at its initial true
                // and the reload is tried.
                val context = homeFragment.requireContext()
                val networkAvailable = run {
                    var isConnected = true
                    try {
                        val cm =
                            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = cm.activeNetworkInfo
                        if (networkInfo == null) {
                            isConnected = false
                        } else {
                            if (!networkInfo.isConnected) {
                                isConnected = false
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    isConnected
                }

                // Online, the reload runs at once. Offline, onReloadClick is passed to
                // showNoInternetDialog as the action to run, so the reload depends on that dialog.
                if (networkAvailable) {
                    homeFragment.onReloadClick()
                    return true
                } else {
                    homeFragment.showNoInternetDialog { homeFragment.onReloadClick() }
                    return true
                }
            }



            // Needs this whole address in the URL. The page's reloadPage function does the work.
            request?.url.toString().contains("http://vendor.example/reload") -> {
                try {
                    webView.loadUrl("javascript:reloadPage()")
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Handles the page's report of a finished generation. It shows ads to users without a
            // purchase, adds the payload's usage to daily counters and may ask for an in-app
            // review.
            request?.url.toString().contains("result-generated") -> {
                var user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                    "purchased",
                    false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "monthlySubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "sixMonthSubscribed", false
                ) == false && homeFragment.sharedPreferences.getBoolean(
                    "fullAppConsumable", false
                ) == false

                if (user_unsubscribed == true && homeFragment.viewModel.appPreferences.isAdsEnabled()) {
                    homeFragment.showRewardedAd()
                }

                // generated is set before the payload is parsed, so it stays true even when
                // parsing fails and the catch takes over.
                try {

                    // Update usage tracking
                    homeFragment.viewModel.generated = true;

                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("result-generated/")
                    // GeneratedImageResponse.usage is the amount added to the counters below; a
                    // null usage counts as 0.
                    val generatedImageResponse = Json.decodeFromString(GeneratedImageResponse.serializer(), s)

                    // The flags are read a second time after parsing, and this reading, not the
                    // one above, picks the branch below.
                    user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                        "purchased",
                        false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "monthlySubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "sixMonthSubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "fullAppConsumable", false
                    ) == false

                    when {

                        // For users without a purchase, appReviewLoginCheck picks the counter.
                        // When it is true, usage goes to the counter for the current mode.
                        // Otherwise it goes to dailyFreeUsages, and updatePremiumState is called
                        // afterwards.
                        user_unsubscribed == true -> {
                            if (homeFragment.viewModel.appPreferences.isAdsEnabled()) {
                                homeFragment.onGenerateClickInterstitial()
                            }
                            if (homeFragment.sharedPreferences.getBoolean(
                                    "appReviewLoginCheck",
                                    false
                                )
                            ) {
                                // mode is compared as text: modeB adds to dailyFreeBeta, modeD to
                                // dailyFreeDelta, and any other value, including the C set by the
                                // upload branches, to dailyFreeOther. For example, mode modeB with
                                // dailyFreeBeta 3 and usage 2 leaves dailyFreeBeta at 5.
                                if (homeFragment.viewModel.mode.equals("modeB")){
                                    homeFragment.viewModel.appPreferences.dailyFreeBeta = homeFragment.viewModel.appPreferences.dailyFreeBeta + (generatedImageResponse.usage ?: 0);
                                }else if (homeFragment.viewModel.mode.equals("modeD")){
                                    homeFragment.viewModel.appPreferences.dailyFreeDelta = homeFragment.viewModel.appPreferences.dailyFreeDelta + (generatedImageResponse.usage ?: 0);
                                }else{
                                    homeFragment.viewModel.appPreferences.dailyFreeOther = homeFragment.viewModel.appPreferences.dailyFreeOther + (generatedImageResponse.usage ?: 0);
                                }

                            } else {
                                homeFragment.viewModel.appPreferences.dailyFreeUsages = homeFragment.viewModel.appPreferences.dailyFreeUsages + (generatedImageResponse.usage ?: 0);
                                homeFragment.updatePremiumState()
                            }


                            // IN_APP_REVIEW_COUNT defaults to 1, and setReviewCount then gets the
                            // value read plus one. If that value is stored back under the same
                            // key, the checks read 1, 2, 3 and so on, and requestReview runs on
                            // the third result and every later multiple of 3.
                            if (homeFragment.viewModel.appPreferences.prefs.getInt("IN_APP_REVIEW_COUNT", 1) % 3 == 0) {
                                homeFragment.requestReview()
                            }


                            homeFragment.viewModel.appPreferences.setReviewCount(homeFragment.viewModel.appPreferences.prefs.getInt("IN_APP_REVIEW_COUNT", 1) + 1)
                        }

                        else -> {
                            // Users with a purchase only get usage added to the counter for the
                            // current mode, by the same mode rule. They get no ads, no
                            // dailyFreeUsages update and no review prompt.
                            if (homeFragment.viewModel.mode.equals("modeB")){
                                homeFragment.viewModel.appPreferences.dailyFreeBeta = homeFragment.viewModel.appPreferences.dailyFreeBeta + (generatedImageResponse.usage ?: 0);
                            }else if (homeFragment.viewModel.mode.equals("modeD")){
                                homeFragment.viewModel.appPreferences.dailyFreeDelta = homeFragment.viewModel.appPreferences.dailyFreeDelta + (generatedImageResponse.usage ?: 0);
                            }else{
                                homeFragment.viewModel.appPreferences.dailyFreeOther = homeFragment.viewModel.appPreferences.dailyFreeOther + (generatedImageResponse.usage ?: 0);
                            }

                        }
                    }

                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Any URL containing settings opens SettingsActivity and stays on the current page.
            request?.url.toString().contains("settings") -> {
                try {
                    homeFragment.startActivity(Intent(homeFragment.requireContext(), SettingsActivity::class.java))
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Asks the page to render. pageType, pageIndex and the stored count are inserted into
            // loadPage(...) without quotes, so each reaches JavaScript as the plain text of its
            // value; for example 1, 0 and 5 give javascript:loadPage(1,0,5).
            request?.url.toString().contains("load-home") -> {
                try {
                    Timber.d("javascript:loadPage(${homeFragment.viewModel.pageType},${homeFragment.viewModel.pageIndex},${homeFragment.viewModel.appPreferences.count})")
                    webView.loadUrl("javascript:loadPage(${homeFragment.viewModel.pageType},${homeFragment.viewModel.pageIndex},${homeFragment.viewModel.appPreferences.count})")
                    // The loaded flag is reset only after the loadPage call has been passed to the
                    // WebView.
                    homeFragment.viewModel.appPreferences.setLoaded(false)
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Hands the device id and token to the page's triggerEncryption function, only while
            // the page on screen is a bundled asset page. The check uses webView.url, the page
            // being shown, not the URL of this request.
            request?.url.toString().contains("give-token") -> {
                if (!isAppAssetPage(webView.url)) {
                    Timber.d("Token request ignored for page ${webView.url}")
                    return true
                }
                try {
                    val tokenPostRequest = TokenPostRequest(
                        homeFragment.viewModel.appPreferences.getDeviceId(),
                        homeFragment.viewModel.appPreferences.getToken()
                    )
                    // The serializer produces a JSON object, which is passed directly as the
                    // function's argument, e.g. triggerEncryption({...}).
                    webView.loadUrl(
                        "javascript:triggerEncryption(${
                            Json.encodeToString(
                                TokenPostRequest.serializer(),
                                tokenPostRequest
                            )
                        })"
                    )
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Starts the lifetime purchase right away; no payload is read from the URL. The
            // product id comes from lifeTime_premiumId, with the built-in default used when that
            // key is absent. premium_proceeded is logged before the purchase starts.
            request?.url.toString().contains("buylifetime") -> {


                val bundle = Bundle().apply {
                    putString("flow_name", "Lifetime premium proceeded")
                }
                homeFragment.analytics.logEvent("premium_proceeded", bundle)


                homeFragment.permissionHelper.purchase(
                    homeFragment.requireContext(),
                    homeFragment.sharedPreferences.getString(
                        "lifeTime_premiumId",
                        "rstream_premium__iap_ios4"
                    ),
                    "lifetime"
                )

                return true
            }


            // Leaves the premium flow by loading the bundled colorize page with a query string
            // built from app settings, after logging premium_closed.
            request?.url.toString().contains("close-premium") -> {
                val bundle = Bundle().apply {
                    putString("flow_name", "triggered by webview deeplink close-premium")
                }
                homeFragment.analytics.logEvent("premium_closed", bundle)

                // The URL joins the buildParams output with fixed appname, simcountry, versioncode
                // and nameofapp values, the session id as its own segment, prefsPlan (empty if
                // unset), g (woman if unset), STYLES_NUM (3 if unset) and the device id. The
                // values are joined as they are, without URL encoding.
                webView.loadUrl(
                    "file:///android_asset/ai-anime-art-web/ai-colorize-photos.html" + homeFragment.baseValues.buildParams(
                        homeFragment.requireContext()
                    ) + "&appname=" + "photo.color.changer.editor" + "&lang=" + homeFragment.viewModel.appPreferences.getLanguage() + "&" + homeFragment.viewModel.getSessionId() + "&simcountry=in" + "&versioncode=" + "16" + "&nameofapp=" + "Photo Colorizer" + "&prefs=" + homeFragment.sharedPreferences.getString(
                        "prefsPlan",
                        ""
                    ).toString() + "&g=" + homeFragment.sharedPreferences.getString(
                        "g",
                        "woman"
                    ).toString() + "&stylesnum=" + homeFragment.viewModel.appPreferences.prefs.getInt(
                        "STYLES_NUM",
                        3
                    ) + "&deviceid=" + homeFragment.viewModel.appPreferences.getDeviceId()
                )


                return true
            }

            // Buys the plan named in the payload: planType monthly selects the monthly product,
            // and any other value, or null, selects the lifetime one. The interstitial is shown
            // before the payload is parsed, so it appears even when parsing fails.
            request?.url.toString().contains("/premium/") -> {
                try {
                    InterstitialAd2.showAd(homeFragment.requireContext(), true)
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("/premium/")
                    val premiumResponse = Json.decodeFromString(PremiumResponse.serializer(), s)

                    // ?.equals(...) == true turns a null planType into false instead of throwing,
                    // which sends it to the lifetime branch.
                    if (premiumResponse.planType?.equals("monthly") == true) {
                        homeFragment.permissionHelper.purchase(
                            homeFragment.requireContext(),
                            homeFragment.sharedPreferences.getString(
                                "monthly_premiumId",
                                "monthly_premium_ios4"
                            ),
                            "monthly"
                        )
                        val bundle = Bundle().apply {
                            putString("flow_name", "monthly premium proceeded")
                        }
                        homeFragment.analytics.logEvent("premium_proceeded", bundle)
                    } else {
                        homeFragment.permissionHelper.purchase(
                            homeFragment.requireContext(),
                            homeFragment.sharedPreferences.getString(
                                "lifeTime_premiumId",
                                "rstream_premium__iap_ios4"
                            ), "lifetime"
                        )
                        val bundle = Bundle().apply {
                            putString("flow_name", "lifetime premium proceeded")
                        }
                        homeFragment.analytics.logEvent("premium_proceeded", bundle)
                    }

                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Three outcomes. With no purchase and appReviewLoginCheck true, the user gets an
            // interstitial and then a confirm dialog. With no purchase and the flag false, a
            // premium screen opens and nothing is downloaded. With a purchase, an analytics event
            // is logged, then the interstitial and the confirm dialog are shown.
            request?.url.toString().contains("download/") -> {
                try {
                    val user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                        "purchased",
                        false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "monthlySubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "sixMonthSubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "fullAppConsumable", false
                    ) == false

                    if (user_unsubscribed == true) {
                        if (homeFragment.sharedPreferences.getBoolean(
                                "appReviewLoginCheck",
                                false
                            )
                        ) {


                            InterstitialAd2.showAd(homeFragment.requireContext(), true)
                            val url = request?.url.toString().replace("+", "%2B")
                            val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                            val s = decodedUrl.substringAfter("download/")
                            val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)
                            // downloadImage is passed as the dialog's action, so nothing is
                            // downloaded unless the dialog calls it.
                            homeFragment.showConfirmDialog { homeFragment.downloadImage(downloadResponse) }
                        }else {
                            if (homeFragment.viewModel.appPreferences.premiumShownCount % 2 == 0){
                                homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumActivity::class.java))
                            }else{
                                homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumNewActivity::class.java))
                            }
                            homeFragment.viewModel.appPreferences.premiumShownCount =  homeFragment.viewModel.appPreferences.premiumShownCount + 1;
                        }
                    } else {
                        val bundle = Bundle().apply {
                            putString("flow_name", "download on webview deeplink download")
                        }
                        homeFragment.analytics.logEvent("downloadTriggered", bundle)
                        InterstitialAd2.showAd(homeFragment.requireContext(), true)
                        val url = request?.url.toString().replace("+", "%2B")
                        val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                        val s = decodedUrl.substringAfter("download/")
                        val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)

                        homeFragment.showConfirmDialog { homeFragment.downloadImage(downloadResponse) }
                    }
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Same decision tree as download/, for videos. download-video/ does not contain
            // download/, so these URLs are not caught by the branch above.
            request?.url.toString().contains("download-video") -> {
                try {
                    val user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                        "purchased",
                        false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "monthlySubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "sixMonthSubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "fullAppConsumable", false
                    ) == false

                    if (user_unsubscribed == true) {
                        if (homeFragment.sharedPreferences.getBoolean(
                                "appReviewLoginCheck",
                                false
                            )
                        ) {


                            InterstitialAd2.showAd(homeFragment.requireContext(), true)
                            // URL from WebView
                            val url = request?.url.toString().replace("+", "%2B")

                            // Decode the URL
                            val decodedUrl = URLDecoder.decode(url, "UTF-8")
                            Timber.d("Decoded URL: $decodedUrl")

                            // Extract string after "download-video/"
                            var extractedString = decodedUrl.substringAfter("download-video/")
                            Timber.d("Extracted string: $extractedString")

                            // Check if it looks already like a JSON object
                            val finalJsonString =
                                if (extractedString.startsWith("{") && extractedString.endsWith("}")) {
                                    extractedString // Already decoded
                                } else {
                                    // Second decode, for payloads encoded twice: after the first
                                    // pass the text still starts with %7B rather than {, and this
                                    // pass turns it into plain JSON. Here + is not escaped first,
                                    // so any + left after the first pass becomes a space.
                                    URLDecoder.decode(extractedString, "UTF-8")
                                }

                            // Convert to object
                            val downloadResponse = Json.decodeFromString(
                                DownloadResponse.serializer(),
                                finalJsonString
                            )

                            // The video dialog and downloadVideo take the place of the image ones;
                            // downloadVideo runs only from the dialog.
                            homeFragment.showVideoConfirmDialog { homeFragment.downloadVideo(downloadResponse) }
                        }else {
                            if (homeFragment.viewModel.appPreferences.premiumShownCount % 2 == 0){
                                homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumActivity::class.java))
                            }else{
                                homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumNewActivity::class.java))
                            }
                            homeFragment.viewModel.appPreferences.premiumShownCount =  homeFragment.viewModel.appPreferences.premiumShownCount + 1;
                        }
                    } else {
                        val bundle = Bundle().apply {
                            putString("flow_name", "download on webview deeplink download")
                        }
                        homeFragment.analytics.logEvent("downloadTriggered", bundle)
                        InterstitialAd2.showAd(homeFragment.requireContext(), true)
                        // URL from WebView
                        val url = request?.url.toString().replace("+", "%2B")

                        // Decode the URL
                        val decodedUrl = URLDecoder.decode(url, "UTF-8")
                        Timber.d("Decoded URL: $decodedUrl")

                        // Extract string after "download-video/"
                        var extractedString = decodedUrl.substringAfter("download-video/")
                        Timber.d("Extracted string: $extractedString")

                        // Check if it looks already like a JSON object
                        val finalJsonString =
                            if (extractedString.startsWith("{") && extractedString.endsWith("}")) {
                                extractedString // Already decoded
                            } else {
                                URLDecoder.decode(extractedString, "UTF-8")
                            }

                        // Convert to object
                        val downloadResponse =
                            Json.decodeFromString(DownloadResponse.serializer(), finalJsonString)


                        homeFragment.showVideoConfirmDialog { homeFragment.downloadVideo(downloadResponse) }
                    }
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Same outcomes as download/, but no interstitial is shown on either path. The payload
            // is parsed as DownloadAllImageResponse and handed to downloadAllImages on confirm.
            request?.url.toString().contains("download-all") -> {
                try {
                    val user_unsubscribed = homeFragment.sharedPreferences.getBoolean(
                        "purchased",
                        false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "monthlySubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "sixMonthSubscribed", false
                    ) == false && homeFragment.sharedPreferences.getBoolean(
                        "fullAppConsumable", false
                    ) == false

                    if (user_unsubscribed == true) {
                        if (homeFragment.sharedPreferences.getBoolean(
                                "appReviewLoginCheck",
                                false
                            )
                        ) {


                            val url = request?.url.toString().replace("+", "%2B")
                            val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                            val s = decodedUrl.substringAfter("download-all/")
                            val downloadResponse =
                                Json.decodeFromString(DownloadAllImageResponse.serializer(), s)
                            homeFragment.showConfirmDialog { homeFragment.downloadAllImages(downloadResponse) }
                        }else {
                            if (homeFragment.viewModel.appPreferences.premiumShownCount % 2 == 0){
                                homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumActivity::class.java))
                            }else{
                                homeFragment.startActivity(Intent(homeFragment.requireContext(), PremiumNewActivity::class.java))
                            }
                            homeFragment.viewModel.appPreferences.premiumShownCount =  homeFragment.viewModel.appPreferences.premiumShownCount + 1;
                        }
                    } else {
                        val bundle = Bundle().apply {
                            putString("flow_name", "download on webview deeplink download")
                        }
                        homeFragment.analytics.logEvent("downloadAllTriggered", bundle)

                        val url = request?.url.toString().replace("+", "%2B")
                        val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                        val s = decodedUrl.substringAfter("download-all/")
                        val downloadResponse =
                            Json.decodeFromString(DownloadAllImageResponse.serializer(), s)
                        homeFragment.showConfirmDialog { homeFragment.downloadAllImages(downloadResponse) }
                    }
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Shows an error message sent by the page, with a short vibration.
            request?.url.toString().contains("show-toast") -> {
                try {
                    InterstitialAd2.showAd(homeFragment.requireContext(), true)
                    // Here only apostrophes are escaped before decoding, and %27 decodes back to
                    // an apostrophe. + is left as is, so a + in the message decodes to a space.
                    val url = request?.url.toString().replace("'", "%27")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("show-toast/")
                    val toastResponse = Json.decodeFromString(ToastResponse.serializer(), s)


                    val vibrator =
                        homeFragment.requireContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    // One 200 ms pulse at the default amplitude; VibrationEffect requires API 26
                    // or later.
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))

                    // A null message shows an empty dialog text.
                    homeFragment.showErrorDialog(toastResponse.message ?: "")
                    // The interstitial shown at the start of this branch is hidden right after the
                    // dialog is requested.
                    InterstitialAd2.hideAd()

                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Any URL containing speech starts voice input and is consumed.
            request?.url.toString().contains("speech") -> {

                try {
                    homeFragment.startVoiceInput()
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }

            }

            // preview-home and preview-lock parse the same DownloadResponse payload and open
            // showImageDialog with the image URL and the target home or lock. A missing url
            // becomes an empty string.
            request?.url.toString().contains("preview-home") -> {
                try {
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("preview-home/")
                    val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)
                    homeFragment.showImageDialog(downloadResponse.url ?: "", "home")
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            request?.url.toString().contains("preview-lock") -> {
                try {
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("preview-lock/")
                    val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)
                    homeFragment.showImageDialog(downloadResponse.url ?: "", "lock")
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            request?.url.toString().contains("set-wallpaper") -> {
                try {
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("set-wallpaper/")
                    val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)
                    // setWallpaper on the view model is called first with the URL, then
                    // showImageDialog opens with the target both.
                    homeFragment.viewModel.setWallpaper(
                        downloadResponse.url ?: ""
                    )
                    homeFragment.showImageDialog(downloadResponse.url ?: "", "both")
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Removes the favourite that matches the payload's url, then confirms with a toast.
            // The toast appears whether or not a matching favourite existed.
            request?.url.toString().contains("remove-fav") -> {
                try {
                    val bundle = Bundle().apply {
                        putString("flow_name", "removed from favourites by webview deeplink remove-fav")
                    }
                    homeFragment.analytics.logEvent("removedFav_triggered", bundle)

                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("remove-fav/")
                    val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)
                    homeFragment.viewModel.removeFavourite(downloadResponse.url ?: ""

                    )
                    Toast.makeText(
                        homeFragment.requireContext(),
                        webView.context.getString(R.string.removed_from_favourite),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            request?.url.toString().contains("exit-app") -> {
                val bundle = Bundle().apply {
                    putString("flow_name", "exited from app by calling exit-app deeplink")
                }
                homeFragment.analytics.logEvent("ExitApp", bundle)

                // Runs after ExitApp is logged; this branch has no try, so an exception here is
                // not caught in this method.
                homeFragment.onExitApp()

                return true
            }

            // Must stay above the /fav branch, because a .../fav-list URL also contains /fav.
            request?.url.toString().contains("fav-list") -> {
                homeFragment.startActivity(Intent(homeFragment.requireContext(), FavouritesActivity::class.java))
                return true
            }

            request?.url.toString().contains("/fav") -> {
                try {
                    val bundle = Bundle().apply {
                        putString("flow_name", "Added to favourites by calling fav deeplink")
                    }
                    homeFragment.analytics.logEvent("AddFav_triggered", bundle)
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    // The payload is cut after fav/, not /fav, which gives the same text for a
                    // .../fav/{json} URL.
                    val s = decodedUrl.substringAfter("fav/")
                    val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)


                    // addToFavourites runs in a coroutine on the main dispatcher tied to the
                    // fragment's lifecycle, so it is cancelled if the fragment is destroyed. The
                    // toast below is queued without waiting for it.
                    homeFragment.lifecycleScope.launch(Dispatchers.Main) {

                        homeFragment.addToFavourites(downloadResponse)
                    }


                    Toast.makeText(
                        homeFragment.requireContext(),
                        webView.context.getString(R.string.added_to_favourites),
                        Toast.LENGTH_SHORT
                    ).show()
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Shares the image at the payload's url. share-video/ does not contain share/, so
            // video links fall through to the next branch.
            request?.url.toString().contains("share/") -> {
                try {
                    val bundle = Bundle().apply {
                        putString("flow_name", "share image triggered by calling share deeplink")
                    }
                    homeFragment.analytics.logEvent("share_triggered", bundle)
                    // The interstitial is shown before the payload is parsed and before the
                    // network check.
                    InterstitialAd2.showAd(homeFragment.requireContext(), true)
                    val url = request?.url.toString().replace("+", "%2B")
                    val decodedUrl = URLDecoder.decode(url, Charsets.UTF_8.displayName())
                    val s = decodedUrl.substringAfter("share/")
                    val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), s)

                    val context = homeFragment.requireContext()
                    val networkAvailable = run {
                        var isConnected = true
                        try {
                            val cm =
                                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val networkInfo = cm.activeNetworkInfo
                            if (networkInfo == null) {
                                isConnected = false
                            } else {
                                if (!networkInfo.isConnected) {
                                    isConnected = false
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        isConnected
                    }

                    // Online, shareImage starts at once on the IO dispatcher. Offline, the same
                    // launch is passed to showNoInternetDialog to run from the dialog.
                    if (networkAvailable) {


                        homeFragment.lifecycleScope.launch(Dispatchers.IO) {
                            homeFragment.shareImage(downloadResponse.url ?: "")
                        }
                    } else {
                        homeFragment.showNoInternetDialog {
                            homeFragment.lifecycleScope.launch(Dispatchers.IO) {
                                homeFragment.shareImage(downloadResponse.url ?: "")
                            }
                        }
                    }
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            // Video share, using the same double-decoding rule as download-video and the same
            // online and offline handling as share/. On failure the interstitial shown here is
            // hidden again.
            request?.url.toString().contains("share-video") -> {
                try {
                    val bundle = Bundle().apply {
                        putString("flow_name", "share video triggered by calling share-video deeplink")
                    }
                    homeFragment.analytics.logEvent("share_triggered", bundle)
                    InterstitialAd2.showAd(homeFragment.requireContext(), true)
                    // URL from WebView

                 // Decode the URL
                    val decodedUrl1 = URLDecoder.decode(request?.url.toString().replace("+","%2B"), Charsets.UTF_8.displayName())
                Timber.d("Decoded URL: $decodedUrl1")
                val s1 = decodedUrl1.substringAfter("share-video/")
                    Timber.d("Extracted string: $s1")
                val finalJsonString =
                    if (s1.startsWith("{") && s1.endsWith("}")) {
                        s1 // Already decoded
                    } else {
                        URLDecoder.decode(s1, "UTF-8")
                    }
                val downloadResponse = Json.decodeFromString(DownloadResponse.serializer(), finalJsonString)
                    val context = homeFragment.requireContext()
                    val networkAvailable = run {
                        var isConnected = true
                        try {
                            val cm =
                                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val networkInfo = cm.activeNetworkInfo
                            if (networkInfo == null) {
                                isConnected = false
                            } else {
                                if (!networkInfo.isConnected) {
                                    isConnected = false
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        isConnected
                    }
                    if (networkAvailable) {
                        homeFragment.lifecycleScope.launch(Dispatchers.IO) {

                            homeFragment.shareVideo(downloadResponse.url ?: "")
                        }
                    } else {
                        homeFragment.showNoInternetDialog {
                            homeFragment.lifecycleScope.launch(Dispatchers.IO) {
                                homeFragment.shareVideo(downloadResponse.url ?: "")
                            }
                        }
                    }

                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    InterstitialAd2.hideAd()
                    return true
                }
            }


            // Reloads the colorize page with the text after history-view/ added as the history
            // parameter. That text is taken from the raw URL without decoding, so it keeps its
            // percent-encoding.
            request?.url.toString().contains("history-view") -> {
                try {
                    val bundle = Bundle().apply {
                        putString("flow_name", "share video triggered by calling history-view deeplink")
                    }
                    homeFragment.analytics.logEvent("history_triggered", bundle)
                    // URL from WebView
                    val s2 = request?.url.toString().substringAfter("history-view/")

                    // Unlike close-premium, this query adds no session id, fixed app values or
                    // stored preferences, only buildParams, the language, the device id and
                    // history.
                    webView.loadUrl("file:///android_asset/ai-anime-art-web/ai-colorize-photos.html" + homeFragment.baseValues.buildParams(homeFragment.requireContext()) + "&appname=" + "photo.color.changer.editor" + "&lang=" + homeFragment.viewModel.appPreferences.getLanguage() + "&deviceid=" + homeFragment.viewModel.appPreferences.getDeviceId() + "&history=" + s2 + "&lang=" + homeFragment.viewModel.appPreferences.getLanguage())




                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    InterstitialAd2.hideAd()
                    return true
                }
            }

            request?.url.toString().contains("image-upload") -> {
                try {
                    // Opens the fragment's image picker; image-upload and upload-image are
                    // separate keywords, and neither contains the other.
                    homeFragment.launchImagePicker()
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            request?.url.toString().contains("upload-multi-image") -> {
                try {
                    // mode is set to C before the camera picker opens, so the usage counting in
                    // result-generated later adds to dailyFreeOther.
                    homeFragment.viewModel.mode = "C"

                    homeFragment.launchCameraPicker()
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            request?.url.toString().contains("upload-image") -> {
                try {
                    homeFragment.viewModel.mode = "C"
                    // The text after upload-image/ is stored raw for use after the picker returns.
                    // Without that marker, substringAfter stores the whole URL.
                    homeFragment.viewModel.uploadImageUrl =
                        request?.url.toString().substringAfter("upload-image/")
                    // The launcher gets a default PickVisualMediaRequest; the picked item arrives
                    // in the fragment's launcher callback.
                    homeFragment.documentLauncher.launch(PickVisualMediaRequest())
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }

            request?.url.toString().contains("uploadImages2025") -> {
                try {
                    homeFragment.viewModel.mode = "C"
                    // Same as upload-image, with its own marker for the stored upload URL.
                    homeFragment.viewModel.uploadImageUrl =
                        request?.url.toString().substringAfter("uploadImages2025/")
                    homeFragment.documentLauncher.launch(PickVisualMediaRequest())
                    return true
                } catch (e: Exception) {
                    Timber.e(e)
                    return true
                }
            }
        }

        // Reached for every URL no branch matched and for the two branches that do not return. The
        // base implementation returns false, so the WebView loads the URL itself.
        return super.shouldOverrideUrlLoading(view, request)
    }

    private fun isAppAssetPage(pageUrl: String?): Boolean {
        if (pageUrl == null) return false
        val uri = android.net.Uri.parse(pageUrl)
        return uri.scheme == "file" && (uri.path ?: "").startsWith("/android_asset/") && !(uri.path ?: "").contains("..")
    }
}
