/*
 * Shows a list of languages, with a check icon beside the selected one, and moves keyboard focus
 * to a chosen row when its view attaches. Row positions are mapped onto the set's iteration order
 * through elementAt. A click does four things in order: it records the position, stores the new
 * selection, calls onSelectOption, and then rebinds every row so the check moves. Once any row has
 * been clicked, the clicked row takes focus in place of the initial focus position.
 */
package com.selvoro.video.player.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.util.LocaleWrapper
import io.meltaria.player.components.LanguageInfo

internal class LanguageOptionAdapter2(
    private val languages: Set<LanguageInfo>,
    selectedLanguage: LanguageInfo,
    private val onSelectOption: (LanguageInfo) -> Unit,
    mediaOptionPositionToBeInFocus: Int? = null
) : RecyclerView.Adapter<LanguageOptionAdapter2.OptionViewHolder>() {

    private var selectedLanguage: LanguageInfo = selectedLanguage
    /**
     * Stays null until the first click; after that it permanently turns off the initial focus
     * rule.
     */
    private var clickedPosition: Int? = null
    /**
     * A null value means no row is focused on attach.
     */
    private var initialFocusPosition: Int? = mediaOptionPositionToBeInFocus

    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val labelView by lazy {
            itemView.findViewById<TextView>(
                R.id.tv_modal_media_option_plugin_option_item_text
            )
        }
        private val checkIcon by lazy {
            itemView.findViewById<ImageView>(
                R.id.tv_modal_media_option_plugin_option_item_check
            )
        }

        private fun showCheck(languageInfo: LanguageInfo) {
            // Uses LanguageInfo equality against the adapter's current selection. INVISIBLE rather
            // than GONE keeps the icon's space, so the labels stay aligned.
            checkIcon.visibility = when (languageInfo == selectedLanguage) {
                true -> View.VISIBLE
                false -> View.INVISIBLE
            }
        }

        private fun setTextColor() {
            labelView.setTextColor(
                ContextCompat.getColorStateList(itemView.context, R.color.tv_media_option_text_color_selector)
            )
        }

        fun bind(languageInfo: LanguageInfo) {
            showCheck(languageInfo)
            setTextColor()
            labelView.text = LocaleWrapper(itemView.context).displayLanguage(languageInfo)
            // Bind replaces this listener each time. The holder itself is passed so the position
            // is read at click time rather than fixed at bind time.
            itemView.setOnClickListener { view -> onItemClicked(this, this@LanguageOptionAdapter2, view) }
        }
    }

    /**
     * Only affects holders attached after this call, and only while no option has been clicked.
     */
    internal fun setInitialFocusPosition(position: Int?) {
        this.initialFocusPosition = position
    }

    private fun isClickedHolder(holder: OptionViewHolder) =
        holder.adapterPosition == clickedPosition

    // The initial focus only applies until the user has clicked an option
    private fun isInitialFocusHolder(holder: OptionViewHolder) =
        clickedPosition == null && holder.adapterPosition == initialFocusPosition

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.tv_modal_media_option_plugin_option_item, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        // elementAt walks the set in iteration order, so position i is the i-th element and the
        // labels follow whatever order the set keeps.
        val option = languages.elementAt(position)
        holder.bind(option)
    }

    override fun onViewAttachedToWindow(holder: OptionViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (isInitialFocusHolder(holder) || isClickedHolder(holder)) {
            holder.itemView.requestFocus()
        }
    }

    override fun getItemCount(): Int = languages.size

    private fun onItemClicked(holder: OptionViewHolder, adapter: LanguageOptionAdapter2, view: View) {
        val currentPosition = holder.adapterPosition
        // -1 is RecyclerView's NO_POSITION, returned when the holder no longer maps to an item. In
        // that case the click is ignored.
        if (currentPosition != -1) {
            adapter.clickedPosition = currentPosition
            val languageInfo = adapter.languages.elementAt(currentPosition)
            selectedLanguage = languageInfo
            adapter.onSelectOption(languageInfo)
            // Rebinds all rows, because both the old and the new checked row must change their
            // icon visibility.
            adapter.notifyDataSetChanged()
        }
    }
}
