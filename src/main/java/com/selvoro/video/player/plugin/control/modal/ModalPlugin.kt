/*
 * Builds a control-bar row that shows a label and the current option, plus a detail view listing
 * every option for the modal. The init block styles both views and shows the plugin only when
 * there is more than one option. Picking an option in the list passes it to the subclass's
 * onSelectOption and then closes the modal.
 */
package com.selvoro.video.player.plugin.control.modal

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvoro.video.player.R
import com.selvoro.video.player.plugin.control.modal.language.OptionsAdapter
import com.selvoro.video.player.util.FontProvider
import com.selvoro.video.player.util.LocaleWrapper
import io.meltaria.player.components.Core

abstract class ModalPlugin(core: Core, name: String) : ModalPlugin2(core, name) {

  /**
   * The init block reads these abstract values while the base class is being built, so subclass
   * overrides must already return valid values before the subclass's own initializers run.
   */
  abstract val idResource: Int
  abstract val options: Set<String>
  abstract val selectedOption: String
  abstract val labelResId: Int

  override val view: View? by lazy { LayoutInflater.from(applicationContext).inflate(R.layout.item_modal_plugin, null) }
  override val detailView: View? by lazy { LayoutInflater.from(applicationContext).inflate(R.layout.modal_plugin_content, null) }
  val label: TextView? by lazy { view?.findViewById<View>(R.id.label) as? TextView }
  val selectedValue: TextView? by lazy { view?.findViewById<View>(R.id.selected_value) as? TextView }
  val modalPluginLabel: TextView? by lazy { detailView?.findViewById<View>(R.id.modal_plugin_label) as? TextView }

  init {
    // Only offer the modal when there is more than one option to pick from
    if (options.size > 1) {
      show()
    } else {
      hide()
    }
    label?.typeface = FontProvider.getProximaNovaBold(applicationContext)
    label?.text = applicationContext.resources?.getText(labelResId)
    // The label's id is replaced after the lazy lookup has cached it, so a later findViewById for
    // R.id.label on this view would not find it.
    label?.id = idResource
    selectedValue?.typeface = FontProvider.getOpenSansBold(applicationContext)
    selectedValue?.text = LocaleWrapper(applicationContext).displayLanguage(selectedOption)
    modalPluginLabel?.typeface = FontProvider.getProximaNovaBold(applicationContext)
    modalPluginLabel?.text = applicationContext.resources?.getText(labelResId)
    setupOptions()
  }

  abstract fun onSelectOption(language: String)

  private fun setupOptions() {
    (detailView?.findViewById<View>(R.id.modal_plugin_options) as? RecyclerView)?.run {
      layoutManager = LinearLayoutManager(applicationContext)
      // The adapter receives the full option set and the current selection, and calls back with
      // the chosen string.
      adapter = OptionsAdapter(options, selectedOption) {
        onSelectOption(it)
        closePluginMainView()
      }
    }

    (detailView?.findViewById<View>(R.id.close_options) as? ImageButton)?.setOnClickListener {
      closePluginMainView()
    }
  }
}
