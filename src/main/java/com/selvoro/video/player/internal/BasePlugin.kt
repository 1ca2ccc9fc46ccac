/*
 * Builds its view lazily, fills it on render from the subclass's option set and selected option,
 * and listens for focus requests on the core from construction on. Subclasses supply the option
 * set, the selected option, the two resource ids and what selecting an option does.
 */
package com.selvoro.video.player.internal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.base.InternalEvent
import com.selvoro.video.player.base.InternalEventData
import io.meltaria.player.components.Core
import io.meltaria.player.components.LanguageInfo
import io.meltaria.player.plugin.core.UICorePlugin

/**
 * A media option of the TV modal: its title over the list of its options, shown only when there
 * is more than one to choose from. A focus request naming the plugin puts the focus on the
 * selected option.
 */
abstract class BasePlugin(core: Core, name: String) : UICorePlugin(core, name) {

    abstract val titleResId: Int
    abstract val idResource: Int
    abstract val options: Set<LanguageInfo>
    abstract val selectedOption: LanguageInfo

    abstract fun onSelectOption(languageInfo: LanguageInfo)

    override val view: View by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.tv_modal_media_option_plugin, null)
    }

    private val optionList: RecyclerView by lazy {
        view.findViewById<RecyclerView>(R.id.tv_modal_media_option_plugin_option_list)
    }

    /**
     * Null until the first render, so a focus request before it only focuses the still empty list.
     */
    private var adapter: LanguageOptionAdapter2? = null

    init {
        listenTo(core, InternalEvent.REQUEST_FOCUS.value) { onFocusRequested(it) }
    }

    override fun render() {
        view.id = idResource
        view.findViewById<TextView>(R.id.tv_modal_media_option_plugin_title).setText(titleResId)
        // Read once, so the adapter and the visibility check see the same set even if the getter
        // builds a new one on each call.
        val options = options
        adapter = LanguageOptionAdapter2(options, selectedOption, ::onSelectOption)
        optionList.layoutManager = LinearLayoutManager(applicationContext)
        optionList.adapter = adapter
        if (options.size > 1) show() else hide()
    }

    private fun onFocusRequested(bundle: Bundle?) {
        if (bundle?.getString(InternalEventData.PLUGIN_NAME.value) != name) return
        // indexOf follows the set's iteration order and gives -1 when the selected option is not
        // in the set.
        adapter?.setInitialFocusPosition(options.indexOf(selectedOption))
        optionList.requestFocus()
    }
}
