// Stand-in for the Brightcove SDK's ExoPlayerVideoDisplayComponent: hands out a real ExoPlayer
// 2.14 SimpleExoPlayer, created on the first getExoPlayer call.
package com.brightcove.player.display;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoPlayerVideoDisplayComponent extends VideoDisplayComponent {
    private final Context context;
    private SimpleExoPlayer exoPlayer;

    public ExoPlayerVideoDisplayComponent(Context context) {
        this.context = context;
    }

    public SimpleExoPlayer getExoPlayer() {
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
        }
        return exoPlayer;
    }

    /** Releases the player, if one was made; the next getExoPlayer makes a new one. */
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
