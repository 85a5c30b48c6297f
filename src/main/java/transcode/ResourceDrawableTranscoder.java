/*
 * Glide transcoder that turns a Bitmap resource into a drawable resource through
 * LazyBitmapDrawableResource. The drawable is tied to the Resources given at construction.
 */
package transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

public class ResourceDrawableTranscoder implements ResourceTranscoder {
    private final Resources resources;

    public ResourceDrawableTranscoder(Resources resources) {
        // A null Resources fails here, at construction, rather than later during a transcode.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource toTranscode,
                              Options options) {
        return LazyBitmapDrawableResource.obtain(this.resources, toTranscode);
    }
}
