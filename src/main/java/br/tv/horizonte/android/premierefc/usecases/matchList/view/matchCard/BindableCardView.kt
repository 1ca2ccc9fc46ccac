/*
 * Base card for the leanback match list. Every constructor makes the card focusable and inflates
 * the subclass's layout into the card itself. Focus changes then recolour the subclass's data
 * container, title and subtitle. Subclasses supply the layout and those three views through
 * abstract properties, and fill the card in bind. The null-safe calls let a subclass return null
 * for a view it lacks; that view then keeps its colours.
 */
package br.tv.horizonte.android.premierefc.usecases.matchList.view.matchCard

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.leanback.widget.BaseCardView

import br.tv.horizonte.android.premierefc.R

abstract class BindableCardView : BaseCardView {

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    /**
     * This runs from every base constructor, so layoutResource is read while the base class is
     * still being built. An override must therefore return it from a getter, because fields the
     * subclass initializes are not yet set at that point.
     */
    private fun initLayout() {
        isFocusable = true
        isFocusableInTouchMode = true

        LayoutInflater.from(context).inflate(layoutResource, this)
    }

    protected abstract val layoutResource: Int
    protected abstract val dataContainerView: View?
    protected abstract val titleView: TextView?
    protected abstract val subtitleView: TextView?

    abstract fun bind(data: Any)

    /**
     * The base focus handling runs first, and then the card switches between the focused and
     * unfocused palettes.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        if (gainFocus)
            setFocusedState()
        else
            removeFocusedState()
    }

    private fun removeFocusedState() {
        dataContainerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.browser_actions_bg_grey))
        subtitleView?.setTextColor(ContextCompat.getColor(context, R.color.gray_text_color))
        titleView?.setTextColor(ContextCompat.getColor(context, R.color.gray_text_color))
    }

    private fun setFocusedState() {
        dataContainerView?.setBackgroundColor(ContextCompat.getColor(context, R.color.fastlane_background))
        subtitleView?.setTextColor(ContextCompat.getColor(context, R.color.lb_default_search_icon_color))
        titleView?.setTextColor(ContextCompat.getColor(context, R.color.lb_default_search_icon_color))
    }

}
