// Stand-in for the Brightcove SDK's BaseVideoView: a view that draws and decodes nothing. It
// keeps the current video and a playhead clock, and emits the player events on its emitter.
package com.brightcove.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brightcove.player.display.VideoDisplayComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * add(video) emits, in order: "setVideoStill" (properties "video", "videoStill"; a listener's
 * preventDefault keeps the still unset), "didSetVideo" ("video"), then "captionsLanguages"
 * ("languages") and "audioTracks" ("tracks") when the video lists any. start() runs a clock on
 * the main looper: every 1000 ms it moves the position 1000 ms on (capped at the duration) and
 * emits "progress" ("playheadPosition", "duration"; Integer ms), then "cuePoint" ("time", ms)
 * for each cue point in (old position, new position], then, when the position reaches a
 * non-zero duration, stops and emits "completed". A video without a duration never completes.
 */
public class BaseVideoView extends FrameLayout {
    protected VideoDisplayComponent videoDisplay = new VideoDisplayComponent();
    private final EventEmitterImpl eventEmitter = new EventEmitterImpl();
    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable ticker = this::tick;
    private Video video;
    private String videoStill;
    private BrightcoveMediaController mediaController;
    private boolean closedCaptioningEnabled;
    private String subtitleLocale;
    private int position;
    private boolean playing;

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public VideoDisplayComponent getVideoDisplay() {
        return videoDisplay;
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
        this.mediaController = mediaController;
    }

    public void setClosedCaptioningEnabled(boolean enabled) {
        // The flag is only stored in this stub and nothing reads it, whereas the Brightcove view
        // uses it to show or hide captions.
        closedCaptioningEnabled = enabled;
    }

    public void setSubtitleLocale(String locale) {
        subtitleLocale = locale;
    }

    public void add(Video video) {
        this.video = video;
        Map<String, Object> still = new HashMap<>();
        still.put("video", video);
        still.put("videoStill", video.getThumbnail());
        if (!eventEmitter.emitEvent("setVideoStill", still).isDefaultPrevented()) {
            videoStill = video.getThumbnail();
        }

        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        eventEmitter.emit("didSetVideo", properties);

        List<?> languages = (List<?>) video.getProperties().get("captionLanguages");
        if (languages != null && !languages.isEmpty()) {
            Map<String, Object> captions = new HashMap<>();
            captions.put("languages", languages);
            eventEmitter.emit("captionsLanguages", captions);
        }
        List<?> tracks = (List<?>) video.getProperties().get("audioTracks");
        if (tracks != null && !tracks.isEmpty()) {
            Map<String, Object> audio = new HashMap<>();
            audio.put("tracks", tracks);
            eventEmitter.emit("audioTracks", audio);
        }
    }

    /** Starts the clock; does nothing without a video or when already playing. */
    public void start() {
        if (video == null || playing) {
            return;
        }
        playing = true;
        clock.removeCallbacks(ticker);
        clock.postDelayed(ticker, 1000);
    }

    public void pause() {
        playing = false;
        clock.removeCallbacks(ticker);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops the clock and puts the position back to 0; the video stays set. */
    public void stopPlayback() {
        pause();
        position = 0;
    }

    public void seekTo(int msec) {
        // Only the position changes in this stub: no event is emitted and the value is not clamped
        // to the duration, whereas the Brightcove view seeks through its event emitter. A later
        // tick still steps from whatever value was set here.
        position = msec;
    }

    public int getCurrentPosition() {
        return position;
    }

    private void tick() {
        int duration = (Integer) video.getProperties().get("duration");
        int previous = position;
        position = duration > 0 ? Math.min(previous + 1000, duration) : previous + 1000;
        int now = position;

        Map<String, Object> progress = new HashMap<>();
        progress.put("playheadPosition", now);
        progress.put("duration", duration);
        eventEmitter.emit("progress", progress);

        @SuppressWarnings("unchecked")
        List<Integer> cuePoints = (List<Integer>) video.getProperties().get("cuePoints");
        for (int cuePoint : cuePoints) {
            if (previous < cuePoint && cuePoint <= now) {
                Map<String, Object> cue = new HashMap<>();
                cue.put("time", cuePoint);
                eventEmitter.emit("cuePoint", cue);
            }
        }

        // A listener may have paused or stopped playback meanwhile.
        if (!playing) {
            return;
        }
        if (duration > 0 && now >= duration) {
            pause();
            eventEmitter.emit("completed");
            return;
        }
        clock.removeCallbacks(ticker);
        clock.postDelayed(ticker, 1000);
    }
}
