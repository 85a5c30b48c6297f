// Stand-in for the Google Mobile Ads SDK's AdView: a banner that never gets an ad. After loadAd
// it reports onAdFailedToLoad on the main thread, to whichever listener is set when that runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(3, "No ad to show."));
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * Does nothing in this stub, whereas the Mobile Ads SDK's destroy frees the banner, which must
     * not be used again after that.
     */
    public void destroy() {
    }
}
