/*
 * Saves every URL in a DownloadAllImageResponse to the gallery when invoked as a no-argument
 * callback. invoke picks one of two loops by mode: 0 runs saveAllRetryingWithTask4 and any other
 * value runs saveAllRetryingWithTask5. Both loops check connectivity again for each URL. Online,
 * they save through HistoryFragment.saveToGallery; offline, they pass the fragment's no-internet
 * dialog a HistoryMediaTask that carries that URL and the number 4 or 5.
 */
package app.history.download

import android.content.Context
import android.net.ConnectivityManager
import common.AppHelper
import dev.ai.generator.art.data.model.DownloadAllImageResponse
import dev.ai.generator.art.ui.history.HistoryFragment
import kotlin.jvm.internal.Lambda

/**
 * Lambda arity 0 matches the argument-free invoke, so an instance can be passed wherever a () ->
 * Unit is expected.
 */
class HistoryAllDownloadAction(val responses: DownloadAllImageResponse, val fragment: HistoryFragment, val mode: Int) :
    Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
when(mode){
    0 -> {
        saveAllRetryingWithTask4()
    }
    else -> {
        saveAllRetryingWithTask5()
    }
}
    }
    fun saveAllRetryingWithTask4()  {
        // A null urls list does nothing. Each URL is checked on its own: with three URLs and the
        // network dropping after the first, one is saved and showNoInternetDialog is called twice.
        responses.urls?.forEach { url ->
            AppHelper.prepare(fragment.requireContext(), false)
            val context = fragment.requireContext()
            // Starts true, so if the system service lookup throws, the URL is treated as online
            // and saved.
            var isConnected = true

            try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                // With no active network, networkInfo is null, which counts as offline.
                isConnected = networkInfo != null && networkInfo.isConnected
            } catch (e: Exception) {
                e.printStackTrace()
            }



            // Check if device is connected to the Internet
            if (isConnected) {
                HistoryFragment.saveToGallery(fragment, url.orEmpty())
            } else {

                fragment.showNoInternetDialog(
                    HistoryMediaTask(
                        fragment, url, 4
                    )
                )
            }

        }
    }

    /**
     * Same per-URL flow as saveAllRetryingWithTask4. The only difference is the number handed to
     * HistoryMediaTask, 5 instead of 4.
     */
    fun saveAllRetryingWithTask5()  {
        responses.urls?.forEach { url ->
            AppHelper.prepare(fragment.requireContext(), false)
            val context = fragment.requireContext()
            var isConnected = true

            try {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connectivityManager.activeNetworkInfo
                isConnected = networkInfo != null && networkInfo.isConnected
            } catch (e: Exception) {
                e.printStackTrace()
            }


            // Check if device is connected to the Internet
            if (isConnected) {
                HistoryFragment.saveToGallery(fragment, url.orEmpty())
            } else {

                fragment.showNoInternetDialog(
                    HistoryMediaTask(
                        fragment,
                        url,
                        5
                    )
                )
            }

        }
    }
}
