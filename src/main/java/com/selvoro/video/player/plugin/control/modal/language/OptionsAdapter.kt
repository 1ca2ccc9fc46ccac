/*
 * Each row shows a code as the language name that LocaleWrapper gives for it. The adapter never
 * changes the check mark itself: a click only calls the callback, and the caller decides what
 * comes next.
 */
package com.selvoro.video.player.plugin.control.modal.language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.util.LocaleWrapper

/**
 * The options of a modal plugin by language code, the selected one checked; a click hands the
 * code to onSelectOption.
 */
class OptionsAdapter(
    private val options: Set<String>,
    private val selectedOption: String,
    private val onSelectOption: (String) -> Unit
) : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder =
        OptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_option_list, parent, false))

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // elementAt walks the set to the given position, so rows follow the set's iteration order.
        holder.bind(options.elementAt(position))
    }

    override fun getItemCount() = options.size

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val label: TextView = itemView.findViewById(R.id.option_label)
        private val checkIcon: ImageView = itemView.findViewById(R.id.check)

        fun bind(option: String) {
            label.text = LocaleWrapper(itemView.context).displayLanguage(option)
            // INVISIBLE keeps the icon's space in the layout on rows that are not selected.
            checkIcon.visibility = if (option == selectedOption) View.VISIBLE else View.INVISIBLE
            // Only the label takes clicks, not the whole row.
            label.setOnClickListener { onSelectOption(option) }
        }
    }
}
