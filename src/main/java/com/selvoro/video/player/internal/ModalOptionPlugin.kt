package com.selvoro.video.player.internal

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.util.LocaleWrapper
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo

/**
 * A media option of the modal: a row with its label and the selected option, and a detail view
 * listing the options; picking one applies it and goes back to the list. The row is offered only
 * when there is more than one option.
 */
abstract class ModalOptionPlugin(core: Core, name: String) : ModalPlugin(core, name) {

    abstract val idResource: Int
    abstract val labelResId: Int

    abstract fun getOptions(): Set<LanguageInfo>
    abstract fun getSelectedOption(): LanguageInfo
    abstract fun onSelectOption(languageInfo: LanguageInfo)

    override val view: View by lazy { LayoutInflater.from(applicationContext).inflate(R.layout.item_modal_plugin, null) }
    override val detailView: View by lazy { LayoutInflater.from(applicationContext).inflate(R.layout.modal_plugin_content, null) }

    override fun render() {
        val options = getOptions()
        view.findViewById<TextView>(R.id.label).apply {
            setText(labelResId)
            id = idResource
        }
        view.findViewById<TextView>(R.id.selected_value).text =
            LocaleWrapper(applicationContext).displayLanguage(getSelectedOption())
        detailView.findViewById<TextView>(R.id.modal_plugin_label).setText(labelResId)
        detailView.findViewById<RecyclerView>(R.id.modal_plugin_options).run {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = LanguageOptionAdapter(options, getSelectedOption()) {
                onSelectOption(it)
                closePluginMainView()
            }
        }
        detailView.findViewById<ImageButton>(R.id.close_options).setOnClickListener { closePluginMainView() }
        if (options.size > 1) show() else hide()
    }
}
