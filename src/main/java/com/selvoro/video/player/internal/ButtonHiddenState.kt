/*
 * Hidden state of a button state machine: entering it calls hide(true) unless the state it came
 * from was already hidden, and each override returns the next state.
 */
package com.selvoro.video.player.internal

internal class ButtonHiddenState(buttonView: ButtonView, previousState: BaseButtonView? = null) :
  BaseButtonView(buttonView) {

  init {
    // Staying hidden, for example through configure(), does not call hide(true) again.
    if (previousState !is ButtonHiddenState) {
      hide(true)
    }
  }

  override fun configure() = ButtonHiddenState(buttonView, this)

  override fun attachListeners() = ButtonPlaybackState(buttonView, this)

  override fun applyStyle() = FocusedButtonState(buttonView, this)

  override fun refresh() = ShowingButtonState(buttonView, this)

}
