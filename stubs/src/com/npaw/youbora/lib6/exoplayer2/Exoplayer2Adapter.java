// Stand-in for NPAW Youbora's ExoPlayer 2 adapter (youbora-adapter-exoplayer2), which Maven Central
// does not serve: listens to an ExoPlayer as a Player.Listener, fires start, pause, resume, stop
// and error from its state, and reads playhead, duration, bitrate and the like from it.
package com.npaw.youbora.lib6.exoplayer2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.npaw.youbora.lib6.adapter.BaseAdapter;

import java.util.Map;

public class Exoplayer2Adapter extends BaseAdapter implements Player.Listener {
    private BandwidthMeter bandwidthMeter;
    private EventLogger eventLogger;

    public Exoplayer2Adapter(ExoPlayer player) {
        super(player);
    }

    @Override
    public ExoPlayer getPlayer() {
        return (ExoPlayer) super.getPlayer();
    }

    public void setBandwidthMeter(BandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public void registerListeners() {
        addListenersToPlayer();
    }

    @Override
    public void unregisterListeners() {
        removeListenersFromPlayer();
    }

    public void addListenersToPlayer() {
        if (getPlayer() != null) getPlayer().addListener(this);
    }

    public void removeListenersFromPlayer() {
        if (getPlayer() == null) return;
        getPlayer().removeListener(this);
        if (eventLogger != null) getPlayer().removeAnalyticsListener(eventLogger);
    }

    /** Logs the player's events (with the tracks of trackSelector) to logcat. */
    @SuppressWarnings("deprecation")
    public void setCustomEventLogger(MappingTrackSelector trackSelector) {
        if (getPlayer() == null) return;
        if (eventLogger != null) getPlayer().removeAnalyticsListener(eventLogger);
        eventLogger = new EventLogger(trackSelector);
        getPlayer().addAnalyticsListener(eventLogger);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_READY && !getFlags().isStarted()) {
            fireStart();
        } else if (playbackState == Player.STATE_ENDED) {
            fireStop();
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (playWhenReady) fireResume();
        else firePause();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        fireFatalError(error.getErrorCodeName(), error.getMessage(), null);
    }

    public Double getPlayhead() {
        return getPlayer().getCurrentPosition() / 1000.0;
    }

    public Double getDuration() {
        long duration = getPlayer().getDuration();
        return duration == C.TIME_UNSET ? null : duration / 1000.0;
    }

    public Boolean getIsLive() {
        return getPlayer().isCurrentMediaItemLive();
    }

    public Long getBitrate() {
        Format format = getPlayer().getVideoFormat();
        return format == null || format.bitrate == Format.NO_VALUE ? null : (long) format.bitrate;
    }

    public Double getFramesPerSecond() {
        Format format = getPlayer().getVideoFormat();
        return format == null || format.frameRate == Format.NO_VALUE ? null : (double) format.frameRate;
    }

    public String getRendition() {
        Format format = getPlayer().getVideoFormat();
        return format == null ? null : format.width + "x" + format.height + "@" + format.bitrate;
    }

    public Double getPlayrate() {
        return (double) getPlayer().getPlaybackParameters().speed;
    }

    public boolean isExoPlayerPlayingAd() {
        return getPlayer().isPlayingAd();
    }

    public Integer getCurrentWindowIndex() {
        return getPlayer().getCurrentMediaItemIndex();
    }

    public Long getThroughput() {
        return bandwidthMeter == null ? null : bandwidthMeter.getBitrateEstimate();
    }

    public Long getP2PTraffic() {
        return null;
    }

    public Long getCdnTraffic() {
        return null;
    }

    public Long getUploadTraffic() {
        return null;
    }

    public Boolean getIsP2PEnabled() {
        return null;
    }

    @Override
    protected void addPlayerInfo(Map<String, String> params) {
        if (getPlayer() == null) return;
        put(params, "playhead", getPlayhead());
        put(params, "mediaDuration", getDuration());
        put(params, "live", getIsLive());
        put(params, "bitrate", getBitrate());
        put(params, "rendition", getRendition());
        put(params, "fps", getFramesPerSecond());
        put(params, "playrate", getPlayrate());
        put(params, "throughput", getThroughput());
        put(params, "p2pEnabled", getIsP2PEnabled());
        put(params, "p2pTraffic", getP2PTraffic());
        put(params, "cdnTraffic", getCdnTraffic());
        put(params, "uploadTraffic", getUploadTraffic());
    }

    private static void put(Map<String, String> params, String key, Object value) {
        if (value != null) params.put(key, String.valueOf(value));
    }
}
