/*
 * Glide transcoder that compresses a decoded Bitmap into a byte array. It defaults to JPEG at
 * quality 100 or uses the format and quality passed in.
 */
package transcode;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class BitmapEncoder implements ResourceTranscoder {
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    public BitmapEncoder() {
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapEncoder(Bitmap.CompressFormat compressFormat, int quality) {
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap = (Bitmap) resource.get();
        // The whole encoded image is buffered in memory before being wrapped.
        bitmap.compress(this.compressFormat, this.quality, os);

        // The source resource is released only after compress has copied its pixels into the
        // stream. The result is a BytesResource that holds no reference to the Bitmap.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
