// Stand-in for the Brightcove SDK's SourceCollection: a video's sources of one delivery type,
// in the order the JSON lists them.
package com.brightcove.player.model;

import java.util.Set;

public class SourceCollection {
    private final Set<Source> sources;

    SourceCollection(Set<Source> sources) {
        this.sources = sources;
    }

    public Set<Source> getSources() {
        return sources;
    }
}
