/*
 * Opens the media detail screen from a feed fragment. launchMediaDetail checks its inputs and
 * builds LaunchParams seeded with the tower's initial media list and tagged with its listId. It
 * then asks dispatchToFragment whether the host fragment handled the item itself, passes that
 * answer as the keep-playing flag, and delegates to the mediadetail2 launcher, which shares this
 * class's simple name and so is fully qualified.
 */
package com.renvozo.meipaimv.community.feedline.utils;

import android.support.v4.app.Fragment;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.adapter.ViewModelAdapter;
import com.renvozo.meipaimv.community.friendstrends.FriendsTrendsFragment;
import com.renvozo.meipaimv.community.homepage.BaseHomepageListFragment;
import com.renvozo.meipaimv.community.mediadetail2.LaunchParams;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.section.media.model.MediaListSignalTower;
import com.renvozo.meipaimv.community.mediadetail2.util.MediaDetailArgs;

public class MediaDetailLauncher
{
    /**
     * 打开详情页
     */
    public static void launchMediaDetail(BaseFragment fragment, MediaDetailArgs args, MediaListSignalTower listSignalTower)
    {
        if (fragment == null || args == null || listSignalTower == null)
        {
            return;
        }

        MediaBean media = args.media;
        // The id is used three times below and unboxed for the builder, so a missing id aborts
        // with only a debug log.
        if (media == null || media.getId() == null)
        {
            Debug.log("to MediaDetailActivity, but media is null");
            return;
        }

        MediaData initData = new MediaData(media.getId(), media);

        LaunchParams.LaunchParamsBuilder builder = new LaunchParams.LaunchParamsBuilder(media.getId().longValue(), listSignalTower.getInitMediaList(initData))
                .withOpenCommentSection(args.isClickCommentButton)
                .withPlayFrom(args.playFrom)
                .withSignalTowerId(listSignalTower.listId);

        // 设置是否保持播放
        builder.withKeepPlaying(dispatchToFragment(fragment, args));

        com.renvozo.meipaimv.community.mediadetail2.MediaDetailLauncher.startFromFragment(null, fragment, builder.build());
    }

    /**
     * Returns true only for FriendsTrendsFragment with playFrom 2, or BaseHomepageListFragment
     * with playFrom 3 or 4 whose adapter is a ViewModelAdapter. Every other combination, and a
     * null fragment, gives false. args must not be null.
     */
    public static boolean dispatchToFragment(Fragment fragment, MediaDetailArgs args)
    {
        if (fragment == null)
        {
            return false;
        }
        boolean openedMediaDetail = false;
        final int playFrom = args.playFrom;
        if (fragment instanceof FriendsTrendsFragment)
        {
            if (playFrom == 2)
            {
                ((FriendsTrendsFragment) fragment).notifyBeanChanged((BaseBean) args.media);
                openedMediaDetail = true;
            }
        } else if (fragment instanceof BaseHomepageListFragment)
        {
            if (playFrom == 3 || playFrom == 4)
            {
                if (((BaseHomepageListFragment) fragment).getAdapter() instanceof ViewModelAdapter)
                {
                    ((BaseHomepageListFragment) fragment).handleBean(args.media);
                    openedMediaDetail = true;
                }
            }
        }
        return openedMediaDetail;
    }
}
