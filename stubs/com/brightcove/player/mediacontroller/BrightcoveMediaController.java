// Stand-in for the Brightcove SDK's BrightcoveMediaController: the player's control bar, the
// given layout laid over the view; its controls do nothing.
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {
    public BrightcoveMediaController(BaseVideoView view, int layoutId) {
        LayoutInflater.from(view.getContext()).inflate(layoutId, view, true);
    }
}
