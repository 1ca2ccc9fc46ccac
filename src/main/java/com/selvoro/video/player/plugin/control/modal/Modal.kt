/*
 * Overlay that opens and closes a modal on core events. The modal shows one row for each option
 * plugin and can slide a plugin's detail view in and out. Opening fades the view in, looks up its
 * containers, adds a RecyclerView to the list container, creates the plugins from
 * modalPluginEntries and hands the visible ones to the adapter. Tapping a row wraps that plugin's
 * detail view in a Bundle and triggers OPEN_MODAL_PLUGIN, which swaps the list for the detail.
 * CLOSE_MODAL_PLUGIN rebuilds the plugins and swaps back. modalPlugins is shared by every step and
 * lives only between an open and a close.
 */
package com.selvoro.video.player.plugin.control.modal

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.internal.AppLogger
import com.selvoro.video.player.internal.ModalPlugin
import com.selvoro.video.player.internal.removeFromParent
import com.selvoro.video.player.internal.startAnimationWithEndAction
import io.meltaria.player.base.InternalEvent
import io.meltaria.player.components.Core
import io.meltaria.player.extensions.animate
import io.meltaria.player.plugin.PluginEntry
import io.meltaria.player.plugin.UIPlugin
import io.meltaria.player.plugin.core.OverlayPlugin

class Modal(core: Core) : OverlayPlugin(core, name) {
    companion object {
        const val name = "modal"
        /**
         * Used both as the Bundle key and as the key inside the HashMap placed under it.
         */
        const val pluginViewKey = "pluginView"
        val entry = PluginEntry.Core(name, ::Modal)
    }

    private var pluginListContent: ViewGroup? = null
    private var pluginDetailContent: ViewGroup? = null
    private var pluginsListView: RecyclerView? = null
    private var closeButton: ImageButton? = null

    /**
     * Filled by setupModalPlugins and emptied by deleteModalPlugins, so instances exist only while
     * the modal is open.
     */
    private var modalPlugins = mutableListOf<ModalPlugin>()

    /**
     * The order here sets the row order, and each factory must return a ModalPlugin or that entry
     * is skipped.
     */
    private var modalPluginEntries = listOf(
            AudioModalPlugin.entry,
            SubtitleModalPlugin.entry
    )

    override val view: View by lazy {
        LayoutInflater.from(applicationContext).inflate(R.layout.modal_content, null)
    }

    /**
     * OPEN/CLOSE_MODAL come from the player library's InternalEvent. The plugin-detail events come
     * from this package's own InternalEvent, which is why those names are fully qualified.
     */
    init {
        listenTo(core, InternalEvent.OPEN_MODAL.value) {
            openModal()
        }

        listenTo(core, InternalEvent.CLOSE_MODAL.value) {
            closeModal()
        }

        listenTo(core, com.selvoro.video.player.base.InternalEvent.OPEN_MODAL_PLUGIN.value) {
            openModalPluginDetail(it)
        }

        listenTo(core, com.selvoro.video.player.base.InternalEvent.CLOSE_MODAL_PLUGIN.value) {
            closeModalPluginDetail(it)
        }
    }

    /**
     * Empties both containers before destroying the plugins, so no plugin view stays attached to
     * the modal.
     */
    override fun destroy() {
        super.destroy()

        pluginListContent?.removeAllViews()
        pluginDetailContent?.removeAllViews()

        destroyModalPlugins()
    }

    private fun fadeIn() {
        show()
        view.animate(R.anim.anim_default_fade_in)
    }

    /**
     * hide() runs in the animation's end action, so the view stays shown while it fades.
     */
    private fun fadeOut() {
        view.animate(R.anim.anim_default_fade_out) { hide() }
    }

    /**
     * Runs on every open. It resets the list to visible and the detail to gone, so the modal
     * always opens on the list. closeModal empties pluginListContent, so each open holds exactly
     * one new RecyclerView.
     */
    private fun setupModalView() {
        // With as? casts, a missing or differently typed view leaves the field null, and the later
        // ?. steps are skipped.
        closeButton = (view.findViewById<View>(R.id.close) as? ImageButton)?.apply {
            setOnClickListener {
                core.trigger(InternalEvent.CLOSE_MODAL.value)
            }
        }

        pluginListContent = (view.findViewById<View>(R.id.modal_plugins_list) as? ViewGroup)?.apply {
            visibility = View.VISIBLE
        }

        pluginDetailContent = (view.findViewById<View>(R.id.modal_plugin_detail) as? ViewGroup)?.apply {
            visibility = View.GONE
        }

        pluginListContent?.let {
            setupPluginsList(it)
        }
    }

    private fun setupPluginsList(view: ViewGroup) {
        pluginsListView = RecyclerView(applicationContext).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            // A WRAP_CONTENT height with BOTTOM gravity keeps a short list anchored to the bottom
            // of the container.
            layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.BOTTOM
            }
        }
        view.addView(pluginsListView)
    }

    private fun setupModalPlugins() {
        // Destroys the earlier instances first, because this also runs on every detail close;
        // without it, rows would be duplicated.
        deleteModalPlugins()

        modalPluginEntries.forEach { loadModalPlugin(it) }
        addPluginsToPluginsListView()
    }

    private fun addPluginsToPluginsListView() {
        pluginsListView?.apply {
            // The filter runs once, after render(), so a plugin that is not VISIBLE at that moment
            // gets no row until the next rebuild.
            adapter = ModalPluginAdapter(modalPlugins.filter { it.visibility == UIPlugin.Visibility.VISIBLE })
        }
    }

    private fun loadModalPlugin(entry: PluginEntry.Core) {
        // A throwing factory or a result that is not a ModalPlugin is logged and skipped, so the
        // other plugins still load.
        try {
            val module = entry.factory(core) as ModalPlugin
            module.render()
            modalPlugins.add(module)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.error(name, e.toString())
        }
    }

    private fun openModal() {
        // A second OPEN_MODAL while already visible is ignored.
        if (visibility == UIPlugin.Visibility.VISIBLE) return
        fadeIn()
        setupModalView()
        setupModalPlugins()
        // Posting defers DID_OPEN_MODAL until after this handler returns, so listeners see the
        // plugins already set up.
        Handler().post { core.trigger(InternalEvent.DID_OPEN_MODAL.value) }
    }

    private fun closeModal() {
        if (visibility == UIPlugin.Visibility.HIDDEN) return

        // Containers are emptied and plugins destroyed right away, while fadeOut only animates the
        // now empty view.
        pluginListContent?.removeAllViews()
        pluginDetailContent?.removeAllViews()

        fadeOut()

        destroyModalPlugins()

        Handler().post {
            core.trigger(InternalEvent.DID_CLOSE_MODAL.value)
        }
    }

    private fun openModalPluginDetail(bundle: Bundle?) {
        // A missing key or a non-map value ends quietly. The stored view must be a ViewGroup,
        // because a null or other View makes the cast throw.
        bundle?.getSerializable(pluginViewKey)?.let { bundledPluginViewSerializable ->
            @Suppress("UNCHECKED_CAST")
            (bundledPluginViewSerializable as? HashMap<String, View>)?.let { bundledPluginView ->
                val contentView = bundledPluginView[pluginViewKey] as ViewGroup
                pluginListContent?.let {
                    // The list is set GONE only when its slide-out ends, while the detail becomes
                    // visible at once, so both are on screen during the transition.
                    it.startAnimationWithEndAction(R.anim.anim_out_to_left, {
                        pluginListContent?.visibility = View.GONE
                    })
                }
                pluginDetailContent?.visibility = View.VISIBLE
                pluginDetailContent?.addView(contentView)
                pluginDetailContent?.startAnimationWithEndAction(R.anim.anim_enter_from_right)
            }
        }
    }

    private fun closeModalPluginDetail(bundle: Bundle?) {

        bundle?.getSerializable(pluginViewKey)?.let { bundledPluginViewSerializable ->
            (bundledPluginViewSerializable as? HashMap<*, *>)?.let { bundledPluginView ->
                val contentView = bundledPluginView[pluginViewKey] as? ViewGroup

                // The list rows are rebuilt from new plugin instances before the list slides back
                // in.
                setupModalPlugins()

                pluginListContent?.visibility = View.VISIBLE

                pluginListContent?.startAnimationWithEndAction(R.anim.anim_enter_from_left) {
                    // The detail content is detached only after the list's enter animation ends,
                    // so it stays visible while sliding out.
                    contentView?.removeFromParent()
                }

                pluginDetailContent?.startAnimationWithEndAction(R.anim.anim_out_to_right) {
                    pluginDetailContent?.visibility = View.GONE
                }
            }
        }
    }

    private fun removePluginsListViews() {
        // Plugins without a view are skipped.
        modalPlugins.forEach { module -> module.view?.removeFromParent() ?: return@forEach }
    }

    private fun removePluginsDetailsViews() {
        modalPlugins.forEach { module -> module.detailView?.removeFromParent() ?: return@forEach }
    }

    private fun deleteModalPlugins() {
        // This does not detach views; destroyModalPlugins detaches them first.
        modalPlugins.forEach { plugin -> plugin.destroy() }
        modalPlugins.clear()
    }

    private fun destroyModalPlugins() {
        removePluginsListViews()
        removePluginsDetailsViews()
        deleteModalPlugins()
    }

    private fun openPluginDetail(contentView: View?) {
        // Bundle has no setter for a View, so the view goes in a HashMap, which putSerializable
        // accepts. A null detail view is still sent, and openModalPluginDetail's cast then throws.
        val pluginViewMap = hashMapOf(
                pluginViewKey to contentView
        )
        val bundle = Bundle().apply {
            putSerializable(pluginViewKey,
                    pluginViewMap)
        }
        core.trigger(com.selvoro.video.player.base.InternalEvent.OPEN_MODAL_PLUGIN.value, bundle)
    }

    /**
     * The constructor list shadows the outer modalPlugins, so members here see only the filtered,
     * visible plugins.
     */
    inner class ModalPluginAdapter(val modalPlugins: List<ModalPlugin>) : RecyclerView.Adapter<ModalPluginAdapter.PluginViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PluginViewHolder {
            val layout = LayoutInflater.from(applicationContext).inflate(R.layout.modal_plugin_list_container, parent, false)
            return PluginViewHolder(layout)
        }

        override fun getItemCount() = modalPlugins.size

        override fun onBindViewHolder(holder: PluginViewHolder, position: Int) {
            holder.bind(modalPlugins[position])
        }

        inner class PluginViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Found on first use and reused on later binds of the same holder.
             */
            private val content: ViewGroup by lazy { itemView.findViewById(R.id.modal_plugin_item_content) as ViewGroup }
            private val separator: View by lazy { itemView.findViewById(R.id.modal_separator) as View }

            fun bind(modalPlugin: ModalPlugin) {
                bindPlugin(modalPlugin)
                // Hides the separator on the last row but keeps its space. With two visible
                // plugins, position 1 gets INVISIBLE and position 0 gets VISIBLE.
                separator.visibility = if (adapterPosition == modalPlugins.size - 1) View.INVISIBLE else View.VISIBLE
            }

            private fun bindPlugin(modalPlugin: ModalPlugin) {
                content.also {
                    // A View can have only one parent, so it is detached from any earlier row
                    // before addView; otherwise rebinding would throw.
                    modalPlugin.view?.removeFromParent()
                    it.removeAllViews()
                    it.addView(modalPlugin.view)
                    // Replaced on each bind, so a click always opens the detail of the plugin
                    // currently bound to this row.
                    it.setOnClickListener {
                        openPluginDetail(modalPlugin.detailView)
                    }
                }
            }
        }
    }
}
