// Stand-in for the Youbora ExoPlayer adapter variant com.npaw.lib6.exoplayer.globo, which Maven
// Central does not serve: the video player uses it as its Exoplayer2Adapter and adds nothing to it.
package com.npaw.lib6.exoplayer.globo;

import com.google.android.exoplayer2.ExoPlayer;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;

public class GloboExoPlayerAdapter extends Exoplayer2Adapter {
    public GloboExoPlayerAdapter(ExoPlayer player) {
        super(player);
    }
}
