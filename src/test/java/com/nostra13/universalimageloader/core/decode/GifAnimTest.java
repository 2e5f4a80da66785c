/*
 * Drives GifAnim with a small embedded two-frame GIF under Robolectric. The header is parsed and
 * the same bytes are given to a GifDecoder. GifAnim is then bound to an ImageView through an
 * ImageAware that forwards every drawable and bitmap to the view. Frame changes are observed by
 * letting the main looper run in 10 ms steps until the view shows an expected colour. A second
 * test pins the reuse rules of CustomBitmapProvider and CustomBitmapProviderPool.
 */
package com.nostra13.universalimageloader.core.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.example.meitu.imageloaderlib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.provider.CustomBitmapProvider;
import com.nostra13.universalimageloader.core.provider.CustomBitmapProviderPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GifAnimTest {
    /** 2 x 2 pixels, a red frame then a blue one, 50 ms each, looping. */
    private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAgACAPEAAP8AAAAA/wD/AP///yH/C05FVFNDQVBFMi4wAwEAAAAh+QQABQAAACwAAAAAAgACAAACBARBEAUAIfkEAAUAAAAsAAAAAAIAAgAAAgQMwzAFADs=");

    /**
     * Samples pixel (1, 1) of the view's drawable. A missing drawable, or any drawable that is not
     * a BitmapDrawable, reads as 0 (Color.TRANSPARENT), so it can never match red or blue.
     */
    private static int shownColor(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
    }

    /** Lets the main thread run until the view shows the colour (5 s at most). */
    private static boolean shows(ImageView view, int color) {
        // The bound is wall-clock time. Each pass moves the main looper's clock 10 ms ahead so
        // that frame updates posted for that window run, then polls the pixel again.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (shownColor(view) == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aGifPlaysItsFramesInItsViewUntilStoppedAndDestroyed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView view = new ImageView(activity);
        activity.setContentView(view);
        DisplayImageOptions options = new DisplayImageOptions.Builder().build();
        GifDecoder decoder = new GifDecoder(new CustomBitmapProvider(options));
        // The same bytes feed both the header parser and, wrapped in a ByteBuffer, the decoder.
        decoder.setData(new GifHeaderParser().setData(GIF).parseHeader(), ByteBuffer.wrap(GIF), 1);
        // This ImageAware never reports its view as collected and accepts every image, so nothing
        // stops GifAnim from drawing into the view.
        GifAnim anim = new GifAnim(decoder, new ImageAware() {
            public View getWrappedView() {
                return view;
            }

            public boolean isCollected() {
                return false;
            }

            public boolean setImageDrawable(Drawable drawable) {
                view.setImageDrawable(drawable);
                return true;
            }

            public boolean setImageBitmap(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
                return true;
            }
        }, "file:///sdcard/a.gif", options, 1, true, null, new GifTaskExecutor(1));
        // The constructor alone already tags the view with the animation and decodes the first
        // frame, before start is ever called.
        assertSame(anim, view.getTag(R.id.iml_gif_anim_view_tag));
        assertEquals(Color.RED, anim.getCurrentFrame().getPixel(0, 0));

        // Registering the animation under the view's hash code lets the test check that destroy
        // removes this cache entry as well as the view tag.
        ImageLoader.getInstance().addGifAnimCache(view.hashCode(), anim);
        anim.start();
        assertTrue(anim.isPlaying());
        // Seeing blue and then red again proves at least two frame advances, including the wrap
        // back to the first frame.
        assertTrue(shows(view, Color.BLUE));
        assertTrue(shows(view, Color.RED)); // it loops
        anim.stop();
        assertFalse(anim.isPlaying());
        anim.destroy();
        assertNull(view.getTag(R.id.iml_gif_anim_view_tag));
        assertNull(ImageLoader.getInstance().getGifAnimByKey(view.hashCode()));
        assertFalse(anim.isGif());
    }

    @Test
    public void theProvidersHandBackTheBitmapsTheyKeep() {
        // one bitmap of a size is made once and drawn into again
        CustomBitmapProvider provider = new CustomBitmapProvider(new DisplayImageOptions.Builder().build());
        // RGB_565 is requested but ARGB_8888 comes back, so the config is not taken from this
        // request. A later 4 x 4 request gets the same object back, while an 8 x 4 request gets a
        // different one.
        Bitmap first = provider.obtain(4, 4, Bitmap.Config.RGB_565);
        assertEquals(Bitmap.Config.ARGB_8888, first.getConfig());
        assertSame(first, provider.obtain(4, 4, Bitmap.Config.ARGB_8888));
        assertNotSame(first, provider.obtain(8, 4, Bitmap.Config.ARGB_8888));
        // the pool hands back a released bitmap, whatever size is asked, and at most two
        CustomBitmapProviderPool pool = new CustomBitmapProviderPool();
        Bitmap a = pool.obtain(4, 4, Bitmap.Config.ARGB_8888);
        pool.release(a);
        // Whatever obtain(2, 2) returns goes straight back to the pool, and the 9 x 9 request
        // still receives a, so the pool does not match sizes.
        pool.release(pool.obtain(2, 2, Bitmap.Config.ARGB_8888));
        assertSame(a, pool.obtain(9, 9, Bitmap.Config.ARGB_8888));
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap c = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap d = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        pool.release(b);
        pool.release(c);
        pool.release(d);
        // Three bitmaps were released but the pool keeps at most two, so these two 1 x 1 requests
        // drain it. The 3 x 3 request must then create a new bitmap of the requested size.
        pool.obtain(1, 1, Bitmap.Config.ARGB_8888);
        pool.obtain(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap fresh = pool.obtain(3, 3, Bitmap.Config.ARGB_8888);
        assertEquals(3, fresh.getWidth());
    }
}
