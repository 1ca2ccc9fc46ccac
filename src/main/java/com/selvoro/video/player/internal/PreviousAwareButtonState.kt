/*
 * Button state that remembers the state it replaced and uses it both to choose how it hides and to
 * decide where reset leads.
 */
package com.selvoro.video.player.internal

internal class PreviousAwareButtonState(
    buttonView: ButtonView,
    private val previousState: BaseButtonView? = null
) : BaseButtonView(buttonView) {

    init {
        if (previousState is FocusedButtonState || previousState is ShowingButtonState) {
            hide(false)
        } else {
            hide(true)
        }
    }

    override fun bindEvents(): BaseButtonView {
        return PressedButtonState(buttonView)
    }

    override fun reset(): BaseButtonView {
        // Rebuilds the previous state's kind, linked back to this one; a null previous state, or
        // any other kind, yields a pressed state.
        return when (previousState) {
            is ShowingButtonState -> ShowingButtonState(buttonView, previousState = this)
            is FocusedButtonState -> FocusedButtonState(buttonView, previousState = this)
            else -> PressedButtonState(buttonView, previousState = this)
        }
    }

}
