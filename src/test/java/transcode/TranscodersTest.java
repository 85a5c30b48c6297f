/*
 * Tests three transcoders in this package with Glide resource types under Robolectric.
 * BitmapEncoder must turn a bitmap resource into bytes that decode to the same size and recycle
 * the source. DrawableTranscoder must pass a bitmap drawable's bitmap to its first delegate and a
 * GifDrawable resource to its second, and return null for any other drawable.
 * ResourceDrawableTranscoder must wrap a bitmap in a BitmapDrawable.
 */
package transcode;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranscodersTest {
    private final Options options = new Options();

    @Test
    public void bitmapEncodedToBytesOfSameSizeAndRecycled() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // BitmapPoolAdapter is the pool that keeps no bitmaps, so recycling the source really
        // recycles it.
        Resource out = new BitmapEncoder().transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), options);
        byte[] bytes = (byte[]) out.get();
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        // The source bitmap must be recycled once it has been encoded.
        assertTrue(bitmap.isRecycled());
    }

    @Test
    public void drawablesRoutedByType() {
        List<Object> toBitmap = new ArrayList<>();
        List<Resource> toDrawable = new ArrayList<>();
        Resource bitmapResult = new SimpleResource<>("bitmap");
        Resource gifResult = new SimpleResource<>("gif");
        // Recording delegates: toBitmap keeps what the first delegate's resource held, and
        // toDrawable keeps the whole resource the second delegate got.
        ResourceTranscoder bitmapTranscoder = (r, o) -> { toBitmap.add(r.get()); return bitmapResult; };
        ResourceTranscoder drawableTranscoder = (r, o) -> { toDrawable.add(r); return gifResult; };
        DrawableTranscoder transcoder = new DrawableTranscoder(new BitmapPoolAdapter(), bitmapTranscoder, drawableTranscoder);

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertSame(bitmapResult, transcoder.transcode(drawable(new BitmapDrawable(null, bitmap)), options));
        // The bitmap delegate receives the drawable's bitmap, not the drawable.
        assertEquals(List.of(bitmap), toBitmap);

        // A GifDrawable built with a 4 by 4 size and the same bitmap as its first frame.
        GifDrawable gif = new GifDrawable(RuntimeEnvironment.getApplication(),
                new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter())),
                UnitTransformation.get(), 4, 4, bitmap);
        Resource gifInput = drawable(gif);
        assertSame(gifResult, transcoder.transcode(gifInput, options));
        // The drawable delegate receives the input resource itself, without any wrapping.
        assertEquals(List.of(gifInput), toDrawable);

        // A ColorDrawable fits neither route, so null comes back and neither delegate runs, which
        // the two size checks below confirm.
        assertNull(transcoder.transcode(drawable(new ColorDrawable(0)), options));
        assertEquals(1, toBitmap.size());
        assertEquals(1, toDrawable.size());
    }

    @Test
    public void bitmapWrappedAsBitmapDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Resource out = new ResourceDrawableTranscoder(RuntimeEnvironment.getApplication().getResources())
                .transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), options);
        // assertSame shows that the drawable wraps the input bitmap itself and not a copy.
        assertSame(bitmap, ((BitmapDrawable) out.get()).getBitmap());
    }

    private static Resource drawable(Drawable d) {
        return new SimpleResource<>(d);
    }
}
