package app.history.download

import dev.ai.generator.art.ui.history.HistoryFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the image at url to the gallery (HistoryMediaTask 0). Runs on the IO dispatcher.
 */
class ImageDownloadAction(val fragment: HistoryFragment, val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Task 0 saves to the gallery. Failures are only printed; the user is not told.
            HistoryMediaTask(fragment, url, 0).invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
