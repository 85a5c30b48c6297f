// Stand-in for the Brightcove IMA plugin's GoogleIMAComponent: on each "didSetVideo" it emits
// "adsRequestForVideo" (property "video") and logs the "adsRequests" that come back through
// respond ("adsRequestForVideoResponse"). It plays no ads.
package com.brightcove.ima;

import android.util.Log;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BaseVideoView;

import java.util.HashMap;
import java.util.Map;

public class GoogleIMAComponent {
    private static final String TAG = "GoogleIMAComponent";

    private GoogleIMAComponent(EventEmitter emitter) {
        emitter.on("didSetVideo", event -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("video", event.properties.get("video"));
            emitter.emit("adsRequestForVideo", properties);
        });
        emitter.on("adsRequestForVideoResponse",
                event -> Log.d(TAG, "Ads requests (not played): " + event.properties.get("adsRequests")));
    }

    public static class Builder {
        private final EventEmitter emitter;

        public Builder(BaseVideoView view, EventEmitter emitter) {
            this.emitter = emitter;
        }

        /**
         * The flag is ignored in this stub, whereas in the Brightcove IMA plugin it turns ad rules
         * mode on or off.
         */
        public Builder setUseAdRules(boolean useAdRules) {
            return this;
        }

        public GoogleIMAComponent build() {
            return new GoogleIMAComponent(emitter);
        }
    }
}
