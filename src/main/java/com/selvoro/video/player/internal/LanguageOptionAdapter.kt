/*
 * Shows a set of languages as a RecyclerView list. The language passed as selected is drawn bold,
 * fully opaque and with a check mark, and all others are regular, faded and unchecked. Rows follow
 * the set's iteration order, and binding and clicks both map a position back to a language through
 * elementAt. A tap on a row's label hands that language to onSelectOption, and the adapter itself
 * never changes which language is selected.
 */
package com.selvoro.video.player.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.util.LocaleWrapper
import io.meltaria.player.components.LanguageInfo

internal class LanguageOptionAdapter(
    private val languages: Set<LanguageInfo>,
    private val selectedLanguage: LanguageInfo,
    val onSelectOption: (LanguageInfo) -> Unit
) : RecyclerView.Adapter<LanguageOptionAdapter.LanguageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_option_list,
            parent,
            false
        )
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // elementAt walks the set from its start, so each bind takes time linear in the position.
        holder.bind(languages.elementAt(position))
    }

    override fun getItemCount() = languages.size

    inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val selectedAlpha = 1f
        private val unselectedAlpha = 0.6f

        private val checkIcon: ImageView by lazy {
            itemView.findViewById(R.id.check) as ImageView
        }
        private val label: TextView by lazy {
            itemView.findViewById(R.id.option_label) as TextView
        }

        fun bind(languageInfo: LanguageInfo) {
            if (languageInfo == selectedLanguage) {
                Typefaces.setTypeface(
                    Typefaces.OPEN_SANS_BOLD
                ) { label.typeface = it }
                label.alpha = selectedAlpha
                checkIcon.visibility = View.VISIBLE
            } else {
                Typefaces.setTypeface(
                    Typefaces.OPEN_SANS_REGULAR
                ) { label.typeface = it }
                label.alpha = unselectedAlpha
                checkIcon.visibility = View.INVISIBLE
            }

            label.text = LocaleWrapper(itemView.context).displayLanguage(languageInfo)
            label.setOnClickListener {
                // Reads adapterPosition when the click happens rather than capturing languageInfo,
                // so the reported language follows the row's current position.
                onSelectOption(languages.elementAt(adapterPosition))
            }
        }
    }
}
