// Stand-in for the Brightcove SDK's VideoListener: the Catalog's callback for one video.
package com.brightcove.player.edge;

import com.brightcove.player.model.Video;

public abstract class VideoListener {
    public abstract void onVideo(Video video);

    public void onError(String error) {
    }
}
