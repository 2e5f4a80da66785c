/*
 * Wires a CoverPreloader and a CoverSizeProvider, both bound to the given activity and its window,
 * into a ListPreloader. The value 3 is passed through to ListPreloader unchanged.
 */
package com.renvozo.meipaimv.community.mediadetail2.section.media.cover;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.MediaListContract;
import com.renvozo.meipaimv.glide.preload.ListPreloader;

public class CoverPreloaderFactory {

    public static ListPreloader<MediaData> createPreloader(@NonNull Activity context, @NonNull MediaListContract.MediaListController controller) {
        CoverPreloader preloader = new CoverPreloader(context, controller);
        CoverSizeProvider sizeProvider = new CoverSizeProvider(context.getWindow());
        ListPreloader<MediaData> listPreloader = new ListPreloader<>(context, preloader, sizeProvider, 3);
        return listPreloader;
    }

}
