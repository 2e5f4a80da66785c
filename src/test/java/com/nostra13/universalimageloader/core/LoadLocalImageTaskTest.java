/*
 * Runs LoadLocalImageTask on its own thread under Robolectric and captures the drawable its
 * listener receives on completion. Each run first resets the captured value to an empty
 * BaseBitmapDrawable. A null result therefore means the listener was called with null, while a
 * leftover empty drawable means it was not called within the wait. The cases cover which
 * configured placeholder becomes the failure bitmap and what happens when none is set.
 */
package com.nostra13.universalimageloader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.view.View;

import com.example.meitu.imageloaderlib.R;
import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadLocalImageTaskTest {

    private BaseBitmapDrawable shown;

    /**
     * Builds the options, starts the task and returns whatever the listener last stored. The test
     * expects the load of this file URI to fail, so only the failure path is exercised.
     */
    private BaseBitmapDrawable run(DisplayImageOptions.Builder builder) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        shown = new BaseBitmapDrawable(res, null);
        LoadLocalImageTask task = new LoadLocalImageTask(res, "file:///sdcard/a.jpg", new View(RuntimeEnvironment.getApplication()),
                builder.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, BaseBitmapDrawable loadedImage) {
                shown = loadedImage;
            }
        });
        task.start();
        // join gives up after 5 s even if the task is still running, so a hung task shows up as
        // the empty placeholder rather than as a blocked test.
        task.join(5000);
        return shown;
    }

    @Test
    public void aFailedLoadShowsTheFirstPlaceholderAsABitmapOnlyWhenAskedTo() throws Exception {
        // the fail image (a 24 px PNG) comes before the loading image
        BaseBitmapDrawable image = run(new DisplayImageOptions.Builder().completeFailBitmap(true)
                .showImageOnLoading(R.drawable.accountsdk_login_qq_shape).showImageOnFail(R.drawable.accountsdk_login_phone_error));
        assertEquals(24, image.getBitmap().getWidth());
        assertEquals(24, image.getBitmap().getHeight());
        // a shape has no size of its own: it is drawn on 1 x 1
        image = run(new DisplayImageOptions.Builder().completeFailBitmap(true).showImageOnLoading(R.drawable.accountsdk_login_qq_shape));
        assertEquals(1, image.getBitmap().getWidth());
        // not asked: the listener is told with no image
        assertNull(run(new DisplayImageOptions.Builder().showImageOnFail(R.drawable.accountsdk_login_phone_error)));
        // asked, but with no image set: also told with no image
        assertNull(run(new DisplayImageOptions.Builder().completeFailBitmap(true)));
    }
}
