package share

import android.content.Context
import android.content.Intent

/** A share deep link (deeplinks.example/share/{type}/{id}): opens the share sheet with its link. */
object ShareLinkHandler {

    fun open(context: Context, type: String, id: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "https://deeplinks.example/share/$type/$id")
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser; the null title
        // leaves the system's default.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
