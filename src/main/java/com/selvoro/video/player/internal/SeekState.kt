package com.selvoro.video.player.internal

/**
 * The seek state, in the case of fast forwarding/rewinding,
 * can also have a speed in a direction.
 */
internal sealed class SeekState {
    /**
     * Idle sits under SeekStateBase, not beside NoSeek, so seek mode can be on without any movement.
     * Because the hierarchy is sealed, a when over SeekStateBase must handle Idle as well as each
     * Seeking subtype to be exhaustive.
     */
    sealed class SeekStateBase : SeekState() {

        /**
         * Some state where a rewinding/fast-forwarding is happening.
         */
        sealed class Seeking(open val direction: SeekDirection, open val speed: Magnitude) : SeekStateBase() {

            /**
             * Rewinding/fast-forwarding triggered by a long press.
             */
            data class FastForwardingRewindingLongPress(
                override val direction: SeekDirection,
                override val speed: Magnitude
            ): Seeking(direction, speed)

            /**
             * Regular rewinding/fast-forwarding.
             */
            data class FastForwardingRewindingRegular(
                override val direction: SeekDirection,
                override val speed: Magnitude
            ): Seeking(direction, speed)

            /**
             * Fast seeking in a direction with a speed.
             */
            data class FastSeeking(
                override val direction: SeekDirection,
                override val speed: Magnitude
            ): Seeking(direction, speed)
        }

        /**
         * When fast-forward/rewinding is not happening.
         */
        object Idle: SeekStateBase()
    }

    /**
     * The seek state when no seeking is active.
     */
    object NoSeek: SeekState()
}
