/*
 * Suspend action: decodes the image on the caller's dispatcher, then on the main thread makes an
 * ImageView of it the fragment dialog's content and shows it; any exception is printed.
 */
package app.history.download

import android.graphics.BitmapFactory
import android.widget.ImageView
import dev.ai.generator.art.ui.history.HistoryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/**
 * Loads the image at url off the main thread and shows it in the fragment's image dialog.
 */
class LoadingImageAction(val fragment: HistoryFragment, val url: String) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // use closes the stream after decoding; decodeStream returns null for undecodable
            // data, leaving the view empty.
            val bitmap = URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            withContext(Dispatchers.Main) {
                val imageView = ImageView(fragment.requireContext())
                imageView.setImageBitmap(bitmap)
                fragment.imageDialog.setContentView(imageView)
                fragment.imageDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
