// Stand-in for the Brightcove SDK's BrightcoveExoPlayerVideoView: the video view whose display
// component hands out a real ExoPlayer.
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {
    private final ExoPlayerVideoDisplayComponent exoPlayerDisplay;

    public BrightcoveExoPlayerVideoView(Context context) {
        this(context, null);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        exoPlayerDisplay = new ExoPlayerVideoDisplayComponent(context);
        videoDisplay = exoPlayerDisplay;
    }

    /** Also releases the ExoPlayer, if one was made. */
    @Override
    public void stopPlayback() {
        super.stopPlayback();
        exoPlayerDisplay.release();
    }
}
