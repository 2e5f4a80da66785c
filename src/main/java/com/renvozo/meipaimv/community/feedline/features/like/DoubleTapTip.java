/*
 * Shows and removes a transient double-tap hint view inside a player container. show() first
 * rejects cases where the hint should not appear, then posts to the main thread. The post inflates
 * the hint, sizes and places it for RelativeLayout, FrameLayout or ConstraintLayout parents, and
 * starts a five-second timer. That timer keeps the hint's rotation in step with the player and
 * removes the hint when it ends. hide() and reset() cancel the timer and pending work; view and
 * layoutParams are non-null only while a hint is attached.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

import android.app.Application;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.likehint.DoubleClickLikeTips;
import com.renvozo.meipaimv.player.PlayerHost;

public class DoubleTapTip {

    /**
     * The inflated hint, or null when none is attached.
     */
    private View view;

    private ViewGroup.LayoutParams layoutParams;

    private Handler handler;

    /**
     * Five-second countdown for the current hint; null when no removal is pending.
     */
    private CountDownTimer timer = null;

    private boolean useSmallTip = true;

    /**
     * Key passed to DoubleClickLikeTips to decide whether the hint may show for this scene.
     */
    private int scene = 0;

    public DoubleTapTip(int scene) {
        this.scene = scene;
    }

    /**
     * Can be called when nothing is shown. The timer is cancelled if present, and the view is
     * detached only while it still has a parent; detaching uses removeViewInLayout, which does not
     * request a layout pass.
     */
    public void hide() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isShowing()) {
            view.setVisibility(View.GONE);
            ((ViewGroup) view.getParent()).removeViewInLayout(view);
            view = null;
            layoutParams = null;
        }
    }

    /**
     * Only changes the current hint's visibility and leaves the timer running, so a hint hidden
     * this way is still removed when the timer ends.
     */
    public void setVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void show(final ViewGroup container, final PlayerHost player, final MediaBean mediaBean, boolean isSmall) {
        useSmallTip = isSmall;
        //非隐藏状态，不展开显示
        if (view != null && view.getVisibility() == View.VISIBLE || !DoubleClickLikeTips.isSkillTipShownFor(scene)) {
            return;
        }

        // Locked media never gets the hint.
        if (mediaBean.getLocked() != null && mediaBean.getLocked()) {
            return;
        }
        //如果视频已是赞状态,不展开显示
        boolean isMediaAlreadyLikeBySelf = mediaBean.getLiked() != null && mediaBean.getLiked();
        if (isMediaAlreadyLikeBySelf) {
            return;
        }

        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        // Any earlier show still queued is dropped, so only the latest request builds a hint.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Any previous hint is removed before a new one is inflated, so at most one hint
                // belongs to this instance.
                hide();
                final Application context = BaseApplication.getApplication();
                int margin = 0;
                // The small hint sits 22 dp above the bottom. The large one sits a third of the
                // container's measured height up, for example 300 px in a 900 px container.
                if (useSmallTip) {
                    margin = DisplayUtils.dip2px(22f);
                } else {
                    margin = (int) (container.getMeasuredHeight() / 3f);
                }
                int height = DisplayUtils.dip2px(40f);
                int tipRes = useSmallTip ? R.layout.inflat_double_skill_tip_small_view : R.layout.inflat_double_skill_tip_view;
                view = View.inflate(context, tipRes, null);
                if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams likeTipLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                    likeTipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    likeTipLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    likeTipLayoutParams.bottomMargin = margin;
                    layoutParams = likeTipLayoutParams;
                } else if (container instanceof FrameLayout) {
                    FrameLayout.LayoutParams likeTipLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    likeTipLayoutParams.bottomMargin = margin;
                    layoutParams = likeTipLayoutParams;

                } else if (container instanceof ConstraintLayout) {
                    ConstraintLayout.LayoutParams likeTipLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                    // Only an exact 90 degree player rotation takes this branch. The hint is
                    // pinned to the left, top and bottom and rotated to match, with no bottom
                    // margin.
                    if (player.getCurrentRation() == 90f) {
                        likeTipLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        likeTipLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        likeTipLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        view.setRotationX(view.getMeasuredWidth() >> 1);
                        view.setRotationY(view.getMeasuredHeight() >> 1);
                        view.setRotation(player.getCurrentRation());
                    } else {
                        likeTipLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                        likeTipLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                        likeTipLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        likeTipLayoutParams.bottomMargin = margin;
                    }
                    layoutParams = likeTipLayoutParams;

                } else {
                    // Other parent types get only a size, so placement is left to the container.
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                }
                view.setVisibility(View.VISIBLE);
                container.addView(view, layoutParams);
                final int finalMargin = margin;
                // Ticks once a second for five seconds. It is created inside the main-thread post,
                // so the ticks and the finish run on the main thread.
                timer = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When the player's rotation changes while the hint is up, the hint
                        // follows it. On returning to 0, it gets fresh bottom-centred constraints
                        // with the original margin.
                        if (container instanceof ConstraintLayout && view.getRotation() != player.getCurrentRation()) {
                            view.setRotation(player.getCurrentRation());
                            if (view.getRotation() == 0) {
                                ConstraintLayout.LayoutParams likeTipLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
                                likeTipLayoutParams.bottomMargin = finalMargin;
                                likeTipLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                                likeTipLayoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                                likeTipLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                                view.setLayoutParams(likeTipLayoutParams);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Removes the hint once the five seconds have passed.
                        hide();
                    }
                };
                timer.start();
            }
        });
    }


    public boolean isShowing() {
        // Counts as showing whenever the hint is attached to a parent, whatever its visibility.
        return view != null && view.getParent() != null;
    }

    public boolean canShow() {
        return DoubleClickLikeTips.isSkillTipShownFor(scene);
    }

    /**
     * Also cancels a show still queued on the handler, which hide() alone does not do.
     */
    public void reset() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hide();
    }
}
