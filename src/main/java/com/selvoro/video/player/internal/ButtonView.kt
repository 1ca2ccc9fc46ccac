package com.selvoro.video.player.internal

/**
 * The button that the button states show and hide.
 */
interface ButtonView : ShowHideable
