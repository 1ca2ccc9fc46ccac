/*
 * Wraps the base ExoPlayer adapter so that every player access runs on the player's application
 * looper thread. Each public getter posts a message code to a Handler bound to that looper and
 * returns at once with a field filled by an earlier round. handleMessage then sends the code to a
 * private handler, which calls the superclass method and stores the result. addListenersToPlayer
 * must run first because it creates the Handler. Before that, or once the looper thread has died,
 * requests are dropped and getters keep returning their initial values.
 */
package com.npaw.youbora.lib6.exoplayer2

import android.os.Handler
import android.os.Message
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.MappingTrackSelector

/**
 * This adapter fires events and passes entity information from ExoPlayer 2.X library to Youbora.
 *
 * @constructor Creates an adapter.
 *
 * @param player Its type should ExoPlayer.
 */
open class Exoplayer2HandlerAdapter(player: ExoPlayer) : Exoplayer2Adapter(player), Handler.Callback {

    /**
     * Bound to the player's application looper. It is null until addListenersToPlayer finds a
     * looper, and null again once listeners are removed.
     */
    private var exoHandler: Handler? = null

    private var lastPlayhead: Double? = 0.0

    private var lastDuration: Double? = 0.0

    private var lastIsLive = false

    /**
     * Starts at -1, and handlerBitrate maps a null bitrate to -1, so this field is never set to
     * null.
     */
    private var lastBitrate: Long? = -1

    private var lastRendition: String? = null

    private var lastFramerate: Double? = null

    /**
     * Holds the selector between setCustomEventLogger and the handler call that passes it to the
     * superclass, because the message carries only a code.
     */
    private var lastTrackSelector: MappingTrackSelector? = null

    private var lastPlayrate: Double = 1.0

    private var lastIsPlayingAd = false

    private var lastWindowIndex: Int? = 0

    /**
     * Player captured on the looper thread when listeners are added, so that removal can detach
     * this adapter from the same instance.
     */
    private var localPlayer: Player? = null

    override fun addListenersToPlayer() {
        // If there is no player, no Handler is created and the ADD_LISTENERS message below is
        // silently dropped.
        val playerLooper = player?.applicationLooper
        playerLooper?.let {
            exoHandler = Handler(playerLooper, this)
        }
        // The superclass registration happens later on the looper thread, not inside this call.
        sendMessage(ADD_LISTENERS)
    }

    override fun removeListenersFromPlayer() {
        sendMessage(REMOVE_LISTENERS)
    }

    override fun getPlayhead(): Double? {
        // Handler.sendMessage always enqueues, even from the looper thread. The first call returns
        // the initial 0.0, and the value read by that request is seen only by a later call.
        sendMessage(GET_PLAYHEAD)
        return lastPlayhead
    }

    override fun getDuration(): Double? {
        sendMessage(GET_DURATION)
        return lastDuration
    }

    override fun getIsLive(): Boolean {
        sendMessage(GET_ISLIVE)
        return lastIsLive
    }

    override fun getBitrate(): Long? {
        sendMessage(GET_BITRATE)
        return lastBitrate
    }

    override fun getFramesPerSecond(): Double? {
        sendMessage(GET_FRAMERATE)
        return lastFramerate
    }

    override fun getRendition(): String? {
        sendMessage(GET_RENDITION)
        return lastRendition
    }

    override fun setCustomEventLogger(trackSelector: MappingTrackSelector?) {
        lastTrackSelector = trackSelector
        sendMessage(SET_EVENT_LOGGER)
    }

    override fun getPlayrate(): Double {
        sendMessage(GET_PLAYRATE)
        return lastPlayrate
    }

    override fun isExoPlayerPlayingAd(): Boolean {
        sendMessage(GET_IS_PLAYING_AD)
        return lastIsPlayingAd
    }

    override fun getCurrentWindowIndex(): Int? {
        sendMessage(GET_WINDOW_INDEX)
        return lastWindowIndex
    }

    private fun handlerIsLive() {
        lastIsLive = super.getIsLive()
    }

    private fun handlerPlayhead() {
        lastPlayhead = super.getPlayhead()
    }

    private fun handlerDuration() {
        lastDuration = super.getDuration()
    }

    private fun handlerPlayrate() {
        lastPlayrate = super.getPlayrate()
    }

    private fun handlerRendition() {
        lastRendition = super.getRendition()
    }

    private fun handlerBitrate() {
        // A null bitrate from the superclass is stored as -1.
        lastBitrate = super.getBitrate() ?: -1
    }

    private fun handlerFramerate() {
        lastFramerate = super.getFramesPerSecond()
    }

    private fun handlerIsPlayingAd() {
        lastIsPlayingAd = super.isExoPlayerPlayingAd()
    }

    private fun handlerSetEventLogger() {
        super.setCustomEventLogger(lastTrackSelector)
    }

    private fun handlerCurrentWindowIndex() {
        lastWindowIndex = super.getCurrentWindowIndex()
    }

    private fun handlerAddListeners() {
        super.addListenersToPlayer()
        localPlayer = super.getPlayer()
    }

    private fun handlerRemoveListeners() {
        super.removeListenersFromPlayer()

        // Clearing the handler turns later sendMessage calls into no-ops. Messages already queued
        // still arrive, because each Message keeps its own target.
        exoHandler = null
        localPlayer?.removeListener(this)
        localPlayer = null
    }

    // Queues the request on the player's application thread; getters return the last cached value.
    private fun sendMessage(method: Int) {
        val message = Message.obtain()
        message.what = method
        // Posting is skipped when the looper's thread is no longer alive.
        exoHandler?.takeIf {
            it.looper.thread.isAlive
        }?.run {
            sendMessage(message)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            GET_PLAYHEAD -> handlerPlayhead()
            GET_DURATION -> handlerDuration()
            GET_ISLIVE -> handlerIsLive()
            GET_BITRATE -> handlerBitrate()
            GET_RENDITION -> handlerRendition()
            GET_FRAMERATE -> handlerFramerate()
            REMOVE_LISTENERS -> handlerRemoveListeners()
            ADD_LISTENERS -> handlerAddListeners()
            SET_EVENT_LOGGER -> handlerSetEventLogger()
            GET_PLAYRATE -> handlerPlayrate()
            GET_IS_PLAYING_AD -> handlerIsPlayingAd()
            GET_WINDOW_INDEX -> handlerCurrentWindowIndex()
        }
        // Unknown codes fall through the when and are still reported as handled.
        return true
    }

    /**
     * Message codes that handleMessage dispatches on. Each must be distinct to select a single
     * handler.
     */
    companion object {
        const val GET_PLAYHEAD = 1

        const val GET_DURATION = 2

        const val GET_ISLIVE = 3

        const val GET_BITRATE = 4

        const val GET_RENDITION = 5

        const val GET_FRAMERATE = 6

        const val REMOVE_LISTENERS = 7

        const val ADD_LISTENERS = 8

        const val SET_EVENT_LOGGER = 9

        const val GET_PLAYRATE = 10

        const val GET_IS_PLAYING_AD = 11

        const val GET_WINDOW_INDEX = 12
    }
}
