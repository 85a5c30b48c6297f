// Stand-in for the Brightcove SDK's EventListener: the callback for one event type.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
