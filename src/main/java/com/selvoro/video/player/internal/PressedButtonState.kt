/*
 * A button state whose transitions each build the next state and pass itself as previousState,
 * letting that state's init decide whether to show the button again.
 */
package com.selvoro.video.player.internal

/**
 * The button shown, at once, while it is pressed.
 */
internal class PressedButtonState(buttonView: ButtonView, previousState: BaseButtonView? = null) :
    BaseButtonView(buttonView) {

    init {
        if (previousState !is PressedButtonState) {
            show(false)
        }
    }

    override fun configure(): BaseButtonView = PressedButtonState(buttonView, this)

    override fun layout(): BaseButtonView = ButtonHiddenState(buttonView, this)

    override fun applyStyle(): BaseButtonView = FocusedButtonState(buttonView, this)

    override fun reset(): BaseButtonView = PreviousAwareButtonState(buttonView, this)
}
