/*
 * Clickable 33dp square lock icon pinned to the bottom of a RelativeLayout parent, with left and
 * bottom margins. The bottom margin is kept as a base and raised by an extra amount while the
 * media controller is shown.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.glide.GlideLoader;

/**
 * 媒体加锁标识
 */
public final class MediaLockedFlagView extends ImageView {
    private int marginLeft = 0;
    private int marginBottom = 0;
    private RelativeLayout.LayoutParams layoutParams = null;

    public MediaLockedFlagView(Context context, int marginLeft, int marginBottom) {
        // The delegated constructor runs first with both margins still 0, so the given margins are
        // stored and applied to the params afterwards.
        this(context, null);
        this.marginLeft = marginLeft;
        this.marginBottom = marginBottom;
        layoutParams.leftMargin = marginLeft;
        layoutParams.bottomMargin = marginBottom;
        setLayoutParams(layoutParams);
    }

    public MediaLockedFlagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        // LayoutParams
        int lockWidth = DisplayUtils.dip2px(33);
        layoutParams = new RelativeLayout.LayoutParams(lockWidth, lockWidth);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.leftMargin = marginLeft;
        layoutParams.bottomMargin = marginBottom;
        setLayoutParams(layoutParams);
        // ImageView styles
        setScaleType(ScaleType.CENTER_INSIDE);
        GlideLoader.setImageResource(this, R.drawable.feed_media_lock_selector);
    }

    public void updateBottomMargin(int bottomMargin, boolean isMediaControllerShow) {
        if (layoutParams != null) {
            // With a base margin of 10 and an extra 40, the icon sits 50 above the bottom while
            // the controller shows and returns to 10 when it hides.
            if (isMediaControllerShow) {
                layoutParams.bottomMargin = marginBottom + bottomMargin;
                setLayoutParams(layoutParams);
            } else {
                layoutParams.bottomMargin = marginBottom;
                setLayoutParams(layoutParams);
            }

        }
    }
}
