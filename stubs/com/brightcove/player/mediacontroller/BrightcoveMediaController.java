// Stand-in for the Brightcove SDK's BrightcoveMediaController: the player's control bar. It
// shows nothing; it only exists so the view can be given one.
package com.brightcove.player.mediacontroller;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {
    public BrightcoveMediaController(BaseVideoView view, int layoutId) {
    }
}
