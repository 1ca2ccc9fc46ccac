/*
 * Keeps a seek-thumb preview inside its ConstraintLayout parent. On every pre-draw pass it
 * compares the guideline's x with half the thumb width. Near the left edge it pins the thumb to
 * the parent start, near the right edge to the parent end, and elsewhere it centres the thumb on
 * the guideline. bind must run before observeThumbLayout, because the listener reads the lateinit
 * fields. The listener returns whether the constraints already matched, so a frame drawn with
 * stale constraints is cancelled and redrawn after the change.
 */
package com.selvoro.video.player.internal

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import com.selvoro.video.player.R

internal class ThumbSeekLayoutController {
    /**
     * Set only by bind. Reading any of these before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var thumbSeekParent: ConstraintLayout
    private lateinit var thumbSeek: View
    private lateinit var positionGuideline: Guideline

    /**
     * Clones the parent's current constraints so unrelated ones survive. It clears both horizontal
     * anchors so no guideline link remains, then attaches only the start to the parent start.
     */
    private fun ThumbSeekLayoutController.alignThumbToStart() {
        ConstraintSet().apply {
            clone(thumbSeekParent)
            clear(
                R.id.thumb_image_container_view,
                ConstraintSet.START
            )
            clear(
                R.id.thumb_image_container_view,
                ConstraintSet.END
            )
            connect(
                R.id.thumb_image_container_view,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            applyTo(thumbSeekParent)
        }
    }

    fun bind(
        thumbSeekParent: ConstraintLayout,
        thumbSeek: View,
        positionGuideline: Guideline
    ) {
        this.thumbSeekParent = thumbSeekParent
        this.thumbSeek = thumbSeek
        this.positionGuideline = positionGuideline
    }

    /**
     * connect overwrites the existing anchor on each side, so no clear is needed. Tying both sides
     * to the guideline centres the view on it.
     */
    private fun ThumbSeekLayoutController.centerThumbOnGuideline() {
        ConstraintSet().apply {
            clone(thumbSeekParent)
            connect(
                R.id.thumb_image_container_view,
                ConstraintSet.START,
                R.id.thumb_seek_guideline,
                ConstraintSet.START
            )
            connect(
                R.id.thumb_image_container_view,
                ConstraintSet.END,
                R.id.thumb_seek_guideline,
                ConstraintSet.END
            )
            applyTo(thumbSeekParent)
        }
    }

    /**
     * Example: thumb width 200 gives half 100. With a parent width of 1000, x 60 pins to the
     * start, x 950 pins to the end (it is at least 900), and x 500 centres. Returns true only when
     * the layout already matched, meaning nothing was changed.
     */
    private fun ThumbSeekLayoutController.updateThumbAlignment(): Boolean {
        val thumbHalfWidth = thumbSeek.width / 2
        // If the parent is narrower than the thumb, both conditions can hold. The start branch
        // wins because the when checks it first.
        val isRightAligned = positionGuideline.x <= thumbHalfWidth
        val isLeftAligned = positionGuideline.x >= thumbSeekParent.width - thumbHalfWidth

        // The cast throws ClassCastException unless the thumb's parent is a ConstraintLayout.
        val currentLayoutParams = thumbSeek.layoutParams as ConstraintLayout.LayoutParams
        val isCurrentlyLeftAligned = currentLayoutParams.startToStart == ConstraintSet.PARENT_ID
        val isCurrentlyRightAligned = currentLayoutParams.endToEnd == ConstraintSet.PARENT_ID
        val isCurrentlyCentered =
            currentLayoutParams.startToStart == R.id.thumb_seek_guideline &&
                    currentLayoutParams.endToEnd == R.id.thumb_seek_guideline

        when {
            isRightAligned -> {
                if (!isCurrentlyLeftAligned) {
                    alignThumbToStart()
                }
                return isCurrentlyLeftAligned
            }
            isLeftAligned -> {
                if (!isCurrentlyRightAligned) {
                    alignThumbToEnd()
                }
                return isCurrentlyRightAligned
            }
            else -> {
                if (!isCurrentlyCentered) {
                    centerThumbOnGuideline()
                }
                return isCurrentlyCentered
            }
        }
    }

    /**
     * The lambda's Boolean becomes the pre-draw result. Returning false after a constraint change
     * cancels that frame. Each call registers one more listener.
     */
    fun observeThumbLayout() {
        val onDrawListener: () -> Boolean = {

            updateThumbAlignment()
        }
        thumbSeek.viewTreeObserver.addOnPreDrawListener(onDrawListener)
    }

    /**
     * Mirrors alignThumbToStart: it clears both horizontal anchors, then attaches only the end to
     * the parent end.
     */
    private fun ThumbSeekLayoutController.alignThumbToEnd() {
        ConstraintSet().apply {
            clone(thumbSeekParent)
            clear(
                R.id.thumb_image_container_view,
                ConstraintSet.START
            )
            clear(
                R.id.thumb_image_container_view,
                ConstraintSet.END
            )
            connect(
                R.id.thumb_image_container_view,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            applyTo(thumbSeekParent)
        }
    }
}
