/*
 * Adapter over a plain LanguageListModel list. submitList swaps the list and redraws every row.
 * Each bound row shows its name, tints the selected language light indigo, and gets a ClickHandler
 * of kind 5 with the adapter and the holder. onItemClick is exposed as a public field for that
 * handler.
 */
package language

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.accountdeletion.ClickHandler
import dev.ai.generator.art.R
import dev.ai.generator.art.data.model.LanguageListModel

class LanguageAdapter(@JvmField val onItemClick: (LanguageListModel) -> Unit) :
    RecyclerView.Adapter<LanguageViewHolder>() {

    private var languages: List<LanguageListModel> = emptyList()

    fun submitList(list: List<LanguageListModel>) {
        languages = list
        // No diffing: any change, such as a new selection, rebinds all rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder =
        LanguageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.language_item, parent, false))

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        holder.item = languages[position]
        holder.name.text = holder.item.name
        // The background is set in both branches, so a recycled row never keeps an earlier
        // highlight.
        holder.itemView.setBackgroundColor(if (holder.item.selected) Color.parseColor("#C5CAE9") else Color.TRANSPARENT)
        holder.itemView.setOnClickListener(ClickHandler(5, this, holder))
    }

    override fun getItemCount(): Int = languages.size
}

class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField
    val name: TextView = view.findViewById<TextView>(R.id.languageName)!!
    /**
     * Assigned in onBindViewHolder before the click handler is attached.
     */
    lateinit var item: LanguageListModel
}
