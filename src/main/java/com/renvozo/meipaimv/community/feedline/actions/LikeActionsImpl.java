/*
 * Implements LikeHelper from the view's default tag. The liked state comes from a MediaBean on the
 * tag, or from the reposted media of a RepostMVBean, and liking is delegated to the view's own
 * click handling.
 */
package com.renvozo.meipaimv.community.feedline.actions;

import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.bean.RepostMVBean;
import com.renvozo.meipaimv.community.feedline.features.like.LikeHelper;

public class LikeActionsImpl implements LikeHelper {

    @Override
    public boolean isLiked(@Nullable View targetView) {
        Object object = null;
        if (targetView != null) {
            object = targetView.getTag();
        }
        MediaBean mediaBean = null;
        if (object instanceof MediaBean) {
            mediaBean = ((MediaBean) object);
        } else if (object instanceof RepostMVBean) {
            mediaBean = ((RepostMVBean) object).getReposted_media();
        }
        // A null view, any other tag type, a missing reposted media or a null liked flag all count
        // as not liked.
        return mediaBean != null && mediaBean.getLiked() != null && mediaBean.getLiked();
    }

    @Override
    public void performLike(@Nullable View targetView) {
        // No like logic lives here; whatever OnClickListener the target view has does the work,
        // and a null view is ignored.
        if (targetView != null) {
            //模拟实现点击事件
            targetView.performClick();
        }
    }
}
