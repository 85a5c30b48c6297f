// Stand-in for the Brightcove SDK's Event: a type, a mutable properties map, and the
// preventDefault / stopPropagation flags.
package com.brightcove.player.event;

import java.util.Map;

public class Event {
    public final Map<String, Object> properties;
    private final String type;
    private boolean defaultPrevented;
    private boolean propagationStopped;

    Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties;
    }

    public String getType() {
        return type;
    }

    /** Tells the emitting side to skip its default action for this event. */
    public void preventDefault() {
        defaultPrevented = true;
    }

    /** Keeps the listeners registered after the current one from seeing this event. */
    public void stopPropagation() {
        propagationStopped = true;
    }

    public boolean isDefaultPrevented() {
        return defaultPrevented;
    }

    boolean isPropagationStopped() {
        return propagationStopped;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", properties=" + properties + "}";
    }
}
