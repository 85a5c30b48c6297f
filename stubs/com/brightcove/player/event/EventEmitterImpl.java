// Stand-in for the Brightcove SDK's EventEmitterImpl: a synchronous event bus. Listeners of a
// type run in registration order on the calling thread; stopPropagation skips the later ones.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {
    private static class Registration {
        final EventListener listener;
        final boolean once;

        Registration(EventListener listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }
    }

    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private int nextToken = 1;

    @Override
    public int on(String type, EventListener listener) {
        return register(type, listener, false);
    }

    @Override
    public int once(String type, EventListener listener) {
        return register(type, listener, true);
    }

    private int register(String type, EventListener listener, boolean once) {
        listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(new Registration(listener, once));
        return nextToken++;
    }

    @Override
    public void emit(String type) {
        emitEvent(type, null);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        emitEvent(type, properties);
    }

    @Override
    public void respond(Event event) {
        emitEvent(event.getType() + "Response", event.properties);
    }

    /**
     * Delivers a new event (with a copy of the properties) and returns it, so the emitting side
     * can check isDefaultPrevented. Listeners added or removed during delivery take effect on
     * the next emit.
     */
    public Event emitEvent(String type, Map<String, Object> properties) {
        Event event = new Event(type, properties == null ? new HashMap<>() : new HashMap<>(properties));
        List<Registration> registered = listeners.get(type);
        if (registered == null) {
            return event;
        }
        for (Registration registration : new ArrayList<>(registered)) {
            // A once listener is removed before its call; if a nested emit already did, skip it.
            if (registration.once && !registered.remove(registration)) {
                continue;
            }
            registration.listener.processEvent(event);
            if (event.isPropagationStopped()) {
                break;
            }
        }
        return event;
    }
}
