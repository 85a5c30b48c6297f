// Stand-in for the Brightcove SDK's VideoDisplayComponent: the renderer behind a video view.
// This base one renders nothing.
package com.brightcove.player.display;

public class VideoDisplayComponent {
}
