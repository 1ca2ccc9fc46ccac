package com.selvoro.video.player.internal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R

/**
 * One row of the TV modal per media option plugin, holding the plugin's view.
 */
internal class ModalPluginListAdapter(
    private val plugins: List<BasePlugin>
) : RecyclerView.Adapter<ModalPluginListAdapter.PluginViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PluginViewHolder =
        PluginViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.tv_modal_plugin_item, parent, false))

    override fun onBindViewHolder(holder: PluginViewHolder, position: Int) {
        holder.bind(plugins[position])
    }

    override fun getItemCount() = plugins.size

    class PluginViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val content: FrameLayout by lazy { itemView.findViewById<FrameLayout>(R.id.tv_modal_plugin_item_content) }

        fun bind(plugin: BasePlugin) {
            // A view has one parent, and a recycled holder may still hold another plugin's view.
            plugin.view.removeFromParent()
            content.removeAllViews()
            content.addView(plugin.view)
        }
    }
}
