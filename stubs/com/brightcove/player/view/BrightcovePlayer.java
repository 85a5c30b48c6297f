// Stand-in for the Brightcove SDK's BrightcovePlayer: the base activity holding the video view.
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
    public static final String TAG = "BrightcovePlayer";

    /** Set by the subclass, before or after onCreate. */
    protected BaseVideoView brightcoveVideoView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (brightcoveVideoView != null) {
            brightcoveVideoView.stopPlayback();
        }
    }
}
