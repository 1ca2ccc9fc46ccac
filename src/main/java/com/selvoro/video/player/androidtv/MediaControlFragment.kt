/*
 * Drives an Android TV leanback playback overlay with one controls row of rewind, play/pause and
 * fast-forward buttons, and forwards input to the host activity's PlaybackActions. Rows are built
 * in onCreate, and the host is bound in onActivityCreated, which throws if the activity lacks that
 * interface. The isEnable flag is set by show and cleared by hide, and gates both button clicks
 * and key handling. Callers push state back through the PlayerMediaControl methods, which swap the
 * play/pause icon, copy title text and convert second-based times into the row's millisecond
 * fields.
 */
package com.selvoro.video.player.androidtv

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.leanback.app.PlaybackFragment
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ControlButtonPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.PlaybackControlsRow
import androidx.leanback.widget.PlaybackControlsRow.FastForwardAction
import androidx.leanback.widget.PlaybackControlsRow.MoreActions
import androidx.leanback.widget.PlaybackControlsRow.PlayPauseAction
import androidx.leanback.widget.PlaybackControlsRow.RewindAction
import androidx.leanback.widget.PlaybackControlsRowPresenter
import com.selvoro.video.player.R

class MediaControlFragment : PlaybackFragment(), PlayerMediaControl {

    /**
     * Binds the row's VideoInformation item to the header; any other item type fails the cast.
     */
    class MediaDescriptionPresenter : AbstractDetailsDescriptionPresenter() {
        override fun onBindDescription(viewHolder: ViewHolder, item: Any) {
            val videoInformation = item as PlayerMediaControl.VideoInformation

            viewHolder.title.text = videoInformation.title
            viewHolder.subtitle.text = videoInformation.description
        }
    }

    private val ONE_SECOND_IN_MILLIS = 1000

    private var playbackActions: PlaybackActions? = null

    private var rowsAdapter: ArrayObjectAdapter? = null
    private var primaryActionsAdapter: ArrayObjectAdapter? = null
    private var playPauseAction: PlayPauseAction? = null
    private var fastForwardAction: FastForwardAction? = null
    private var rewindAction: RewindAction? = null
    private var moreAction: MoreActions? = null
    private var playbackControlsRow: PlaybackControlsRow? = null
    /**
     * True only between show and hide; while false, clicks are ignored and every intercepted key
     * is consumed.
     */
    private var isEnable: Boolean = false

    /**
     * The controls row is the first and only row added to rowsAdapter, so its position is 0.
     */
    private var PROGRESSBAR_INDEX = 0

    /**
     * Resolved on first access, which needs the fragment view to exist; seek key handling reads
     * its focused child.
     */
    private val controlsRowView: ViewGroup by lazy {
        view.findViewById<View>(R.id.control_bar) as ViewGroup
    }

    /**
     * Needs rowsAdapter to exist first; fills the primary actions as rewind, play/pause and
     * fast-forward at positions 0, 1 and 2.
     */
    private fun addPlaybackControlsRow() {
        playbackControlsRow = PlaybackControlsRow(PlayerMediaControl.VideoInformation.empty())
        rowsAdapter?.add(playbackControlsRow)

        val secondaryActionsAdapter = ControlButtonPresenterSelector()
        primaryActionsAdapter = ArrayObjectAdapter(secondaryActionsAdapter)
        playbackControlsRow?.primaryActionsAdapter = primaryActionsAdapter

        rewindAction = RewindAction(activity)
        primaryActionsAdapter?.add(rewindAction)

        playPauseAction = PlayPauseAction(activity)
        primaryActionsAdapter?.add(playPauseAction)

        fastForwardAction = FastForwardAction(activity)
        primaryActionsAdapter?.add(fastForwardAction)
    }

    /**
     * Returned from the key intercept listener, where true consumes the key, so while disabled no
     * key reaches the fragment's own handling.
     */
    private fun checkBlockEventNeeded(): Boolean {
        return !isEnable
    }

    private fun createPlaybackPresenter(): PlaybackControlsRowPresenter {
        val selector = PlaybackControlsRowPresenter(MediaDescriptionPresenter())
        selector.setOnActionClickedListener { action -> if (isEnable) handleAction(action) }
        return selector
    }

    /**
     * Only play/pause and the settings action are handled here; the seek buttons are dispatched by
     * handleSeekClick from D-pad key presses.
     */
    private fun handleAction(action: Action) {
        val id = action.id

        playPauseAction?.run {
            if (id == this.id) {
                playbackActions?.onFragmentPlayPause()
                return
            }
        }

        moreAction?.run {
            if (id == this.id)
                playbackActions?.onMoreOption()
        }
    }

    /**
     * Identifies the focused button by comparing its first child's content description with each
     * seek action's label1; only a key-down of D-pad center triggers a seek callback.
     */
    private fun handleSeekClick(event: KeyEvent, keyCode: Int) {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            val iconImageView = (controlsRowView.focusedChild as ViewGroup?)
                ?.getChildAt(0)?.contentDescription

                if(iconImageView == fastForwardAction?.label1) {
                    playbackActions?.onFastForwardSeek()
                } else if (iconImageView == rewindAction?.label1) {
                    playbackActions?.onRewardSeek()
                }
            }
    }

    private fun refreshPlayPauseIcons() {
        // Positions 0 to 2 hold play/pause at 1, or at 2 once the settings action has been
        // inserted at 0.
        primaryActionsAdapter?.notifyItemRangeChanged(0, 3)
    }

    private fun setUpBackgroundColor() {
        backgroundType = BG_LIGHT
    }

    private fun setupEventKeyHandler() {
        setOnKeyInterceptListener { _, keyCode, event ->
            if (isEnable && isControlsOverlayVisible) {
                handleSeekClick(event, keyCode)
            }
            // Evaluated for every key, including keys that already triggered a seek.
            checkBlockEventNeeded()
        }
    }

    private fun setupRows() {
        val switcher = ClassPresenterSelector()
        switcher.addClassPresenter(PlaybackControlsRow::class.java, createPlaybackPresenter())
        switcher.addClassPresenter(ListRow::class.java, ListRowPresenter())

        rowsAdapter = ArrayObjectAdapter(switcher)

        addPlaybackControlsRow()

        // Assigned after the row is added, so the fragment receives a populated adapter.
        adapter = rowsAdapter
    }

    override fun enablePauseIcon() {
        playPauseAction?.icon = playPauseAction?.getDrawable(PlayPauseAction.INDEX_PAUSE)
        refreshPlayPauseIcons()
    }

    override fun enablePlayIcon() {
        playPauseAction?.icon = playPauseAction?.getDrawable(PlayPauseAction.INDEX_PLAY)
        refreshPlayPauseIcons()
    }

    /**
     * Adds the settings action only once, at position 0 before rewind; does nothing if the rows
     * were not built yet.
     */
    override fun enableSettingsIcon() {
        primaryActionsAdapter?.also { primaryActionsAdapter ->
            if (moreAction == null) {
                moreAction = MoreActions(activity)
                moreAction?.icon = activity.getDrawable(R.drawable.icon_setting)
                primaryActionsAdapter.add(0, moreAction)
            }
        }
    }

    override fun hide() {
        // Focus is reset before the view is hidden and input is disabled.
        this.resetFocus()
        this.view?.visibility = View.GONE
        this.isEnable = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity is PlaybackActions) {
            playbackActions = activity as PlaybackActions
        } else {
            throw RuntimeException(
                activity.toString()
                    + " must implement PlaybackActions"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpBackgroundColor()
        setupEventKeyHandler()
        // Rows are built here, where the activity is already attached and can construct the
        // actions.
        setupRows()
    }

    override fun setVideoInformation(videoInformation: PlayerMediaControl.VideoInformation) {
        // Copies the text into the row's existing item rather than replacing it; nothing changes
        // if that item is not a VideoInformation.
        videoInformation?.run {
            (playbackControlsRow?.item as? PlayerMediaControl.VideoInformation)?.apply {
                title = videoInformation.title
                description = videoInformation.description
            }
        }
    }

    override fun show(fading: Boolean) {
        // fading decides whether the overlay hides itself after inactivity.
        isControlsOverlayAutoHideEnabled = fading
        this.view?.visibility = View.VISIBLE
        this.view?.requestFocus()
        this.isEnable = true
    }

    override fun updateBuffer(currentTimeBuffered: Double?) {
        playbackControlsRow?.apply {
            // Seconds become milliseconds with the fraction kept: 2.5 gives 2500, and null gives
            // 0.
            bufferedPosition = if (currentTimeBuffered == null) {
                0L
            } else {
                currentTimeBuffered.times(ONE_SECOND_IN_MILLIS).toLong()
            }
        }
    }

    override fun updateTimeOnView(position: Double, duration: Double) {
        playbackControlsRow?.apply {
            // Truncates to whole seconds before scaling, so 12.9 becomes 12000 ms.
            this.duration = duration.toLong().times(ONE_SECOND_IN_MILLIS)
            currentPosition = position.toLong().times(ONE_SECOND_IN_MILLIS)
        }
        // Notifies the controls row at index 0 so the progress bar redraws.
        rowsAdapter?.notifyArrayItemRangeChanged(PROGRESSBAR_INDEX, 1)
    }
}
