package io.meltaria.player.plugin.control

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import io.meltaria.player.base.BaseObject
import io.meltaria.player.components.Core

/**
 * A button in a panel of the media control: its view is resourceLayout inflated (an image button
 * when it has none), with resourceDrawable on the view of id idResourceDrawable; a click calls
 * onClick(). canBeVisible() tells whether the button last showed or hid itself through show() and
 * hide().
 */
abstract class ButtonPlugin(core: Core, name: String) : MediaControl.Plugin(core, name) {

    open val resourceLayout: Int = 0

    open val idResourceDrawable: Int = android.R.id.icon

    abstract val resourceDrawable: Int

    override val view: View by lazy { buttonView(resourceLayout, idResourceDrawable, resourceDrawable) { onClick() } }

    private var shown = false

    abstract fun onClick()

    fun canBeVisible(): Boolean = shown

    override fun show() {
        shown = true
        super.show()
    }

    override fun hide() {
        shown = false
        super.hide()
    }
}

/**
 * The layout inflated, or an image button when layout is 0, with the drawable on the image view of
 * id drawableId and onClick on a click; a root without an id takes drawableId when no child has it,
 * so buttons can share a layout.
 */
internal fun buttonView(layout: Int, drawableId: Int, drawable: Int, onClick: () -> Unit): View {
    val context = BaseObject.applicationContext
    val view = (if (layout != 0) LayoutInflater.from(context).inflate(layout, null) else ImageButton(context)).apply { if (id == View.NO_ID && findViewById<View>(drawableId) == null) id = drawableId }
    view.findViewById<ImageView>(drawableId)?.setImageResource(drawable)
    view.setOnClickListener { onClick() }
    return view
}
