// Stand-in for the Brightcove SDK's EventEmitter: the event bus shared by the video view, the
// catalog and the ad component.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    /** Registers a listener for the type and returns its token. */
    int on(String type, EventListener listener);

    /** Like on, but the listener is removed before its first call. */
    int once(String type, EventListener listener);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);

    /**
     * Answers a handled event: its properties are emitted again as an event of type
     * event.getType() + "Response" (e.g. "adsRequestForVideoResponse"), which the side that
     * asked listens for.
     */
    void respond(Event event);
}
