package transcode;

import android.content.res.Resources;

import bitmap.ResourceDrawables;

import util.Preconditions;

import options.Options;

import resource.Resource;

public class ResourceDrawableTranscoder implements ResourceTranscoder {
    private final Resources resources;

    public ResourceDrawableTranscoder(Resources resources) {
        // Rejects null at construction, so a missing Resources fails here rather than on the first
        // transcode.
        this.resources = (Resources) Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource toTranscode,
                              Options options) {
        // options is not used.
        return ResourceDrawables.obtain(this.resources, toTranscode);
    }
}
