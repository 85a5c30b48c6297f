// Stand-in for the Brightcove SDK's EventType: the event type names the app uses as constants.
package com.brightcove.player.event;

public class EventType {
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
}
