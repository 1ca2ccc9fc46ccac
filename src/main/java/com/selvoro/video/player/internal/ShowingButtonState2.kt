/*
 * One state in a chain of button view states: each transition method returns a new state object
 * for the same buttonView. Building this state calls show(true) when it follows a pressed or
 * previous-aware state.
 */
package com.selvoro.video.player.internal

internal class ShowingButtonState2(buttonView: ButtonView, previousState: BaseButtonView? = null) : BaseButtonView(buttonView) {
    init {
        if (previousState is PressedButtonState || previousState is PreviousAwareButtonState) {
            show(true)
        }
    }

    override fun configure(): BaseButtonView = ShowingButtonState2(buttonView, this)

    override fun layout(): BaseButtonView = FocusedButtonState(buttonView)

    override fun prepare(): BaseButtonView = ButtonPlaybackState(buttonView, this)

    override fun applyTheme(): BaseButtonView = PreviousAwareButtonState(buttonView, this)

    override fun refresh(): BaseButtonView = PressedButtonState(buttonView)

    override fun onAttached(): BaseButtonView = PreviousAwareButtonState(buttonView)
}
