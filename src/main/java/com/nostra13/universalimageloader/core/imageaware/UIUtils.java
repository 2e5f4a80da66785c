package com.nostra13.universalimageloader.core.imageaware;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.VersionUtils;

/**
 * Chooses drawable implementations depending on the platform version.
 *
 * @see VersionUtils#hasHoneycomb()
 */
public class UIUtils {

    public static void checkRecyclingBitmapDrawable(BaseBitmapDrawable bitmapDrawable, boolean isCached) {
        // Only the recycling subtype tracks whether it is cached; other drawables and null are
        // left untouched.
        if (bitmapDrawable != null && RecyclingBitmapDrawable.class.isInstance(bitmapDrawable)) {
            // The drawable is a RecyclingBitmapDrawable, so we can call setIsCached
            ((RecyclingBitmapDrawable) bitmapDrawable).setIsCached(isCached);
        }
    }

    /**
     * @return 兼容性的Drawable
     */
    public static BaseBitmapDrawable  transformDrawable(Resources resources,
                                                        Bitmap bitmap) {
        // Honeycomb and later get the plain drawable, while older platforms get the recycling
        // subclass so that setIsCached in checkRecyclingBitmapDrawable has an effect.
        if (VersionUtils.hasHoneycomb()) {
            return new BaseBitmapDrawable(resources, bitmap);
        } else {
            return new RecyclingBitmapDrawable(resources, bitmap);
        }
    }
}
