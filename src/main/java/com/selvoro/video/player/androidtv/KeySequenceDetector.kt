/*
 * Matches key codes one at a time against a ten-key list by advancing matchIndex on each correct
 * key. A wrong key or a slow key sends it back to zero, and onKeyPressed returns true only for the
 * key that completes the list.
 */
package com.selvoro.video.player.androidtv

import android.view.KeyEvent

import com.selvoro.video.player.time.andySystemClock

// Detects a fixed D-pad key sequence; a pause longer than KEY_INTERVAL_MILLIS restarts the match.
class KeySequenceDetector(private val clock: () -> Long = ::andySystemClock) {
	private val sequence = listOf(
			KeyEvent.KEYCODE_DPAD_CENTER,
			KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_LEFT,
			KeyEvent.KEYCODE_DPAD_RIGHT,
			KeyEvent.KEYCODE_DPAD_LEFT,
			KeyEvent.KEYCODE_DPAD_RIGHT,
			KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_DOWN,
			KeyEvent.KEYCODE_DPAD_CENTER
	)

	private var matchIndex = 0

	private var lastKeyTime = clock.invoke()

	private fun incrementMatchIndex() {
		matchIndex++
	}

	private fun resetMatchIndex() {
		matchIndex = 0
	}

	fun onKeyPressed(key: Int): Boolean {
		val currentTime = clock.invoke()

		// The gap is measured from the previous call that did not complete the list; the
		// completing call returns before lastKeyTime is updated.
		if (currentTime - lastKeyTime > KEY_INTERVAL_MILLIS) resetMatchIndex()

		if (key == sequence[matchIndex]) {
			incrementMatchIndex()

			// Ten correct keys bring matchIndex to 10, which equals sequence.size; resetting
			// before the return keeps sequence[matchIndex] in range for the next call.
			if (matchIndex == sequence.size) {
				resetMatchIndex()
				return true
			}
		} else {
			resetMatchIndex()
		}

		lastKeyTime = currentTime

		return false
	}

	companion object {
		const val KEY_INTERVAL_MILLIS = 2000L
	}
}
