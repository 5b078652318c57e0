/*
 * Runs one save or share step for a single DownloadResponse, chosen by mode when invoked as a
 * no-argument callback. Modes 0 and 4 save the URL to the gallery and 6 and 8 pass it to
 * saveAndShare. Modes 2 and 3 launch LoadingImageAction or ImageDownloadAction on the fragment's
 * lifecycle scope using the IO dispatcher. Modes 1, 5, 7 and any unlisted value check connectivity
 * first. Online, they do the same work as 0, 4, 6 or 8; offline, they give the fragment's
 * no-internet dialog a new HistoryDownloadAction in that unchecked mode as the retry.
 */
package app.history.download

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.lifecycleScope
import dev.ai.generator.art.data.model.DownloadResponse
import dev.ai.generator.art.ui.history.HistoryFragment
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no state beyond its constructor values, so invoking the same instance again repeats the
 * same mode.
 */
class HistoryDownloadAction(val fragment: HistoryFragment, val response: DownloadResponse, val mode: Int) : Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        when (mode) {

            0 -> {
                val url = response.url.orEmpty()
                HistoryFragment.saveToGallery(fragment, url)

            }

            1 -> {
                val context = fragment.requireContext()
                // Defaults to true: a failure while reading connectivity lets the save go ahead
                // instead of showing the dialog.
                var isConnected = true

                try {
                    val connectivityManager =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    // activeNetworkInfo is null when there is no default network, and that counts
                    // as offline.
                    isConnected = networkInfo != null && networkInfo.isConnected
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                if (isConnected) {

                    val url = response.url.orEmpty()
                    HistoryFragment.saveToGallery(fragment, url)

                } else {

                    // The retry action is mode 0, which saves with no second connectivity check.
                    fragment.showNoInternetDialog(
                        HistoryDownloadAction(
                            fragment,
                            response,
                            0
                        )
                    )
                }

            }

            2 -> {


                val url = response.url.orEmpty()
                // The action object is the coroutine body. It runs on Dispatchers.IO and is
                // cancelled along with the fragment's lifecycle scope.
                fragment.lifecycleScope.launch(Dispatchers.IO, block = LoadingImageAction(fragment, url))

            }

            3 -> {

                val url = response.url.orEmpty()
                // Same launch pattern as mode 2, with ImageDownloadAction in its place.
                fragment.lifecycleScope.launch(Dispatchers.IO, block = ImageDownloadAction(fragment, url))

            }

            // Behaves like mode 0 and serves as mode 5's offline retry, so the 4/5 pair is kept
            // apart from 0/1.
            4 -> {

                val url = response.url.orEmpty()
                HistoryFragment.saveToGallery(fragment, url)

            }

            5 -> {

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


                if (isConnected) {

                    val url = response.url.orEmpty()
                    HistoryFragment.saveToGallery(fragment, url)

                } else {
                    fragment.showNoInternetDialog(
                        HistoryDownloadAction(fragment, response, 4)
                    )
                }
            }

            // Plain saveAndShare with no connectivity check.
            6 -> {
                val url = response.url.orEmpty()
                HistoryFragment.saveAndShare(fragment, url)
            }

            7 -> {
                // Like modes 1 and 5, but loads through saveAndShare, and the offline retry is
                // mode 6.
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


                if (isConnected) {

                    val url = response.url.orEmpty()
                    HistoryFragment.saveAndShare(fragment, url)
                } else {

                    fragment.showNoInternetDialog(
                        HistoryDownloadAction(
                            fragment,
                            response,
                            6
                        )
                    )
                }
            }

            // Plain saveAndShare. It is the retry target for the else branch.
            8 -> {
                val url = response.url.orEmpty()
                HistoryFragment.saveAndShare(fragment, url)
            }

            else -> {
                // Catches every mode not listed, such as -1 or 9: it checks connectivity, shares
                // when online, and uses mode 8 as the offline retry.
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

                if (isConnected) {

                    val url = response.url.orEmpty()
                    HistoryFragment.saveAndShare(fragment, url)
                } else {

                    fragment.showNoInternetDialog(
                        HistoryDownloadAction(
                            fragment,
                            response,
                            8
                        )
                    )
                }
            }
        }
    }
}
