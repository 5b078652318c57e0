/*
 * Lists ImageMessage favourites and diffs them by image data. Each bind shows the image and
 * attaches a ClickHandler of kind 2 carrying the adapter and the holder. The holder keeps the
 * bound favourite in item, so the handler can reach the row's data.
 */
package favourites

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.accountdeletion.ClickHandler
import coil.load
import common.ImageMessage
import dev.ai.generator.art.R

/** The saved favourites, one image a row; a tap hands the row's favourite to onItemClick. */
class FavouritesAdapter(@JvmField val onItemClick: (ImageMessage) -> Unit) :
    ListAdapter<ImageMessage, FavouriteViewHolder>(object : DiffUtil.ItemCallback<ImageMessage>() {
        /**
         * Rows are identified by their image data string, so two entries with equal data count as
         * the same row.
         */
        override fun areItemsTheSame(oldItem: ImageMessage, newItem: ImageMessage) = oldItem.imageData == newItem.imageData
        override fun areContentsTheSame(oldItem: ImageMessage, newItem: ImageMessage) = oldItem == newItem
    }) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteViewHolder =
        FavouriteViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.favourite_item, parent, false))

    override fun onBindViewHolder(holder: FavouriteViewHolder, position: Int) {
        holder.bind(getItem(position))
        // A fresh handler is set on every bind, so a recycled holder never keeps the previous
        // row's listener; bind has already updated item.
        holder.itemView.setOnClickListener(ClickHandler(2, this, holder))
    }
}

class FavouriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val image: ImageView = view.findViewById<ImageView>(R.id.favouriteImage)!!
    /**
     * Set by bind; reading it before the first bind throws.
     */
    lateinit var item: ImageMessage

    /** Shows the favourite's base64 data URL, or the image at its link (the home tab's favourites), as the row's image. */
    fun bind(imageMessage: ImageMessage) {
        item = imageMessage
        // Anything not starting with data: is treated as a link and loaded with Coil.
        if (!imageMessage.imageData.startsWith("data:")) {
            image.load(imageMessage.imageData)
            return
        }
        try {
            // Takes the text after the first "base64,", e.g. "data:image/png;base64,AAAA" gives
            // "AAAA"; without that marker the whole string is decoded.
            val bytes = Base64.decode(imageMessage.imageData.substringAfter("base64,"), Base64.DEFAULT)
            // decodeByteArray returns null for bytes it cannot decode, which leaves the view with
            // no image.
            image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        } catch (e: Exception) {
            // Malformed base64 is only logged, and the view keeps whatever image it showed before.
            e.printStackTrace()
        }
    }
}
