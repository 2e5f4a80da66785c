/*
 * Acts on feed double taps. onLikeViewsBound checks the gate, the network and the lock, and clears
 * the tip. Media already liked only replays the like animation; otherwise it is liked through the
 * LikeHelper and animated when the user is logged in. updateTip decides during playback whether
 * the double-tap tip should appear; it creates a DoubleTapTip lazily and shows it only near a
 * fixed point in the video. The like animation goes to a ContainerListener when one is set, and
 * otherwise to a new LikeAnimImageView.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.likehint.DoubleClickLikeTips;
import com.renvozo.meipaimv.player.PlayerHost;
import com.renvozo.meipaimv.util.ToastUtils;

/**
 * MediaDoubleClickObserver
 * <p>
 * 处理Feed里的双击点赞逻辑
 */
public class MediaDoubleClickObserver extends BaseLikeGestureHandler {

    private DoubleTapTip tipHelper;

    /**
     * Optional gate. When it is set and reports likes disabled, double taps are ignored.
     */
    private LikeEnabledChecker requestGate;

    /**
     * Only prevents a tip from being created; a tip created earlier keeps working after disabling.
     */
    private boolean enabled = true;

    private ContainerListener likeAnimator;

    /**
     * Scene key shared with DoubleTapTip; this class never changes it from 0.
     */
    private int scene = 0;

    private final LikeHelper likeHelper;

    public MediaDoubleClickObserver(LikeHelper helper) {
        if (helper == null) {
            throw new IllegalArgumentException("MediaDoubleClickObserver is null");
        }
        likeHelper = helper;
    }

    public final void setTipVisibility(int visibility) {
        if (tipHelper != null) {
            tipHelper.setVisibility(visibility);
        }
    }

    @Override
    public final void onLikeViewsBound(@Nullable View view, @Nullable View likeView, @Nullable ViewGroup container) {
        if (requestGate != null && !requestGate.isLikeEnabled()) {
            return;
        }

        // The reset runs before the network check, so even a double tap made offline resets the
        // tip record for this scene.
        DoubleClickLikeTips.resetSkillTipFor(scene);

        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getApplication())) {
            ToastUtils.showNetworkError(BaseApplication.getApplication());
            return;
        }
        //去掉引导
        if (tipHelper != null) {
            tipHelper.hide();
        }

        // While locked, a double tap shows a busy toast and does nothing else.
        if (isLocked()) {
            BaseFragment.showLongToastRes(R.string.request_busy);
            return;
        }


        if (likeHelper.isLiked(likeView)) {
            if (container != null) {
                showLikeAnimation(container);
            }
        } else {
            // Login state is read before performLike, so the animation plays only if the user was
            // already logged in. A logged-out tap still goes through the like view's click
            // handling but shows no animation.
            boolean isLogged = AccountHelper.isLoggedIn();
            //否则，点赞并播放动画
            likeHelper.performLike(likeView);
            if (isLogged && container != null) {
                showLikeAnimation(container);
            }
        }
    }

    public void showLikeAnimation(@Nullable ViewGroup container) {
        if (likeAnimator != null && container != null) {
            likeAnimator.onContainerAttached(container);
        } else {
            if (container != null) {
                // A fresh view is created for each call, so every double tap gets its own
                // animation instance.
                new LikeAnimImageView(container.getContext()).showIn(container);
            }
        }
    }


    public final void updateTip(final ViewGroup container, final PlayerHost player, final MediaBean bean, final int playTime, boolean isSmall) {
        // When disabled and never created, tipHelper stays null and the tip is skipped.
        if (enabled && tipHelper == null) {
            tipHelper = new DoubleTapTip(scene);
        }
        //是否显示提示
        if (tipHelper != null && tipHelper.canShow()) {
            // Video mode 2 forces the large tip.
            if (player.getVideoMode() == 2) {
                isSmall = false;
            }
            Integer duration = bean.getTime();
            //将时间转为毫秒
            if (duration != null && duration > 0) {
                duration = duration * 1000;
            } else {
                return;
            }

            //时间超过，取消
            if (playTime > duration) {
                return;
            }

            //还有1秒就结束
            int remainTime = duration - playTime;
            // Within the last second of the video the tip is hidden rather than shown.
            if (remainTime <= 1000) {
                tipHelper.hide();
                return;
            }

            // The target is 60% of the duration, capped at 20 s, with a 250 ms window each side. A
            // 30 s video gives 18000, so the tip shows between 17750 and 18250 ms; a 60 s video
            // gives a window of 19750 to 20250.
            final int firstTime = Math.min((int) (duration * 0.6f), 20000);
            final int start = firstTime - 250;
            final int end = firstTime + 250;
            if (playTime < start || playTime > end) {
                return;
            }
            tipHelper.show(container, player, bean, isSmall);
        }
    }

    public void setAnimator(ContainerListener animator) {
        likeAnimator = animator;
    }

    public LikeHelper getLikeHelper() {
        return likeHelper;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void resetTip() {
        if (tipHelper != null) {
            tipHelper.reset();
        }
    }

    public final void hideTip() {
        if (tipHelper != null) {
            tipHelper.hide();
        }
    }
}
