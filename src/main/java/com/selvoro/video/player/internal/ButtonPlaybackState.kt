/*
 * One state in a chain of button states, where each transition builds a fresh state object and
 * passes itself as the previous state where the target needs it.
 */
package com.selvoro.video.player.internal

internal class ButtonPlaybackState(buttonView: ButtonView, previousState: BaseButtonView):
        BaseButtonView(buttonView) {

    init {
        // Calls show(true) only when arriving from ShowingButtonState or ButtonHiddenState; any
        // other previous state leaves the button as it is.
        when (previousState) {
            is ShowingButtonState,
            is ButtonHiddenState -> show(true)
        }
    }

    override fun configure(): BaseButtonView = ButtonPlaybackState(buttonView, this)

    override fun layout(): BaseButtonView = ButtonHiddenState(buttonView)

    override fun applyStyle(): BaseButtonView = ShowingButtonState2(buttonView, this)

    override fun refresh(): BaseButtonView = ShowingButtonState(buttonView, this)
}
