// Stand-in for the Brightcove SDK's PlaylistListener: the Catalog's callback for one playlist.
package com.brightcove.player.edge;

import com.brightcove.player.model.Playlist;

public abstract class PlaylistListener {
    public abstract void onPlaylist(Playlist playlist);

    public void onError(String error) {
    }
}
