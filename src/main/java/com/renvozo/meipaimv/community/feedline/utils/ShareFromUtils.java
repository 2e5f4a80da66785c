package com.renvozo.meipaimv.community.feedline.utils;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailArgs;

/**
 * Picks the statistics "share from" page of a detail page opened from a feed.
 */
public class ShareFromUtils {
    /** LaunchParams' own default when the feed names no page. */
    private static final int DEFAULT_SHARE_FROM = 2;

    /**
     * The feed's play-from page doubles as the page sharing starts from; -1 means unset.
     */
    public static int getShareFrom(BaseFragment fragment, MediaDetailArgs args) {
        if (fragment == null || args == null || args.playFrom < 0) {
            return DEFAULT_SHARE_FROM;
        }
        return args.playFrom;
    }
}
