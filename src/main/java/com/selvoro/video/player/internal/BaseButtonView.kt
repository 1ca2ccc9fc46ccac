/*
 * Wraps a ButtonView and forwards show and hide to it, with the animated flag passed through
 * unchanged. The ten hooks do nothing and return the same instance, so subclasses override only
 * the steps they need and calls can still be chained.
 */
package com.selvoro.video.player.internal

abstract class BaseButtonView(val buttonView: ButtonView) : ShowHideable, ButtonView {

    open fun onAttached(): BaseButtonView { return this }
    open fun refresh(): BaseButtonView { return this }
    open fun applyTheme(): BaseButtonView { return this }
    open fun prepare(): BaseButtonView { return this }
    open fun attachListeners(): BaseButtonView { return this }
    open fun layout(): BaseButtonView { return this }
    open fun bindEvents(): BaseButtonView { return this }
    open fun applyStyle(): BaseButtonView { return this }
    open fun reset(): BaseButtonView { return this }
    open fun configure(): BaseButtonView { return this }

    override fun show(animated: Boolean) = buttonView.show(animated)
    override fun hide(animated: Boolean) = buttonView.hide(animated)
}
