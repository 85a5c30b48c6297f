/*
 * Glide transcoder that routes a decoded Drawable by its runtime type to one of two delegate
 * transcoders. A BitmapDrawable's Bitmap is wrapped as a pool-backed BitmapResource for the bitmap
 * delegate. A GifDrawable resource is handed to the drawable delegate as is.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public final class DrawableTranscoder implements ResourceTranscoder {
    private final ResourceTranscoder bitmapTranscoder;
    /**
     * Pool passed to each BitmapResource created here, so recycling that resource can return the
     * Bitmap to this pool.
     */
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder drawableTranscoder;

    public DrawableTranscoder(BitmapPool bitmapPool, ResourceTranscoder bitmapTranscoder, ResourceTranscoder drawableTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.drawableTranscoder = drawableTranscoder;
    }

    /**
     * Returns its argument unchanged; the GIF branch uses it to pass the input resource straight
     * through.
     */
    private static Resource passthrough(Resource resource) {
        return resource;
    }

    /**
     * BitmapDrawables are rewrapped with the pool and sent to bitmapTranscoder. GifDrawables
     * go to drawableTranscoder unchanged. Any other drawable yields null, so callers must handle a
     * null result.
     */
    @Override
    public Resource transcode(Resource input, Options options) {
        Drawable drawable = (Drawable) input.get();
        Resource bitmapResource;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Wrapping gives the bitmap delegate a resource whose lifetime the pool manages.
            bitmapResource = BitmapResource.obtain(bitmap, this.bitmapPool);
            return this.bitmapTranscoder.transcode(bitmapResource, options);
        } else if (drawable instanceof GifDrawable) {
            return this.drawableTranscoder.transcode(passthrough(input), options);
        } else {
            return null;
        }
    }
}
