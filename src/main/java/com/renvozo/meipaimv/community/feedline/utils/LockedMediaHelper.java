/*
 * Decides how a MediaView starts a media item: locked media get a MediaUnlockHandler installed as
 * the player callback, unlocked media are prepared for playback directly.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.support.v4.app.FragmentActivity;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockHandler;
import com.renvozo.meipaimv.community.feedline.media.view.MediaView;

public abstract class LockedMediaHelper
{
    public static void handleLockedMedia(FragmentActivity activity, final MediaBean mediaBean, MediaView mediaView)
    {
        if (mediaView == null || mediaBean == null)
        {
            return;
        }
        // A null lock flag counts as unlocked. When the media is locked but the activity is null
        // or finishing, neither branch runs and the view is left as it was.
        boolean isLocked = mediaBean.getLocked() != null && mediaBean.getLocked();
        if (isLocked && activity != null && !activity.isFinishing())
        {
            MediaUnlockHandler unlockHandler = new MediaUnlockHandler(activity, mediaBean, mediaView);
            mediaView.setPlayerCallback(mediaBean, unlockHandler);
        } else if (!isLocked)
        {
            mediaView.prepareMedia(mediaBean);
        }
    }
}
