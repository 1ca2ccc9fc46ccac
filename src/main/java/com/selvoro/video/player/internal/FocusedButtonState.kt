package com.selvoro.video.player.internal

/**
 * The button shown while it holds the focus.
 */
internal class FocusedButtonState(buttonView: ButtonView, previousState: BaseButtonView? = null) :
    BaseButtonView(buttonView) {

    init {
        // Entering from another focused state leaves the button as it is.
        if (previousState !is FocusedButtonState) {
            show(true)
        }
    }

    override fun configure(): BaseButtonView = FocusedButtonState(buttonView, this)

    override fun layout(): BaseButtonView = ButtonHiddenState(buttonView, this)

    override fun applyStyle(): BaseButtonView = PressedButtonState(buttonView, this)

    override fun refresh(): BaseButtonView = ShowingButtonState(buttonView, this)
}
