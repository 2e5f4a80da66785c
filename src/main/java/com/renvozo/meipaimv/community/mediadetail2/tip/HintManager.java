/*
 * Decides when each onboarding hint appears on the media detail screen, inflating its ViewStub on
 * demand. It also turns hint progress into real scrolling of the list or pager. The double-click
 * and flip hints depend on persisted MediaDetailConfig flags, which are saved before showing.
 * Per-instance booleans block overlapping runs, and the hints' callbacks clear them. The slide-up
 * and scroll hints exclude each other through slideUpInProgress and scrollHintShown. hideAll
 * cancels only the slide-up, arrow and scroll hints.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.mediadetail2.MediaDetailConfig;
import com.renvozo.meipaimv.community.mediadetail2.util.ViewUtils;
import com.renvozo.meipaimv.util.AppUtils;

public class HintManager {
    private final FragmentActivity activity;
    private final ViewStub slideUpTipStub;
    private final ViewStub slideUpArrowStub;
    private final ViewStub doubleClickStub;
    private final ViewStub slideLeftStub;
    private View slideUpTipView;
    private View slideUpArrowTipView;
    private RecyclerScrollHint scrollHint;
    private HintAnimator slideUpHint;
    private SlideUpArrowHint arrowTip;
    /**
     * True from showSlideUpTip until SlideUpTipCallback.onDismiss; together with scrollHintShown
     * it keeps the slide-up and scroll hints from running at the same time.
     */
    private boolean slideUpInProgress = false;
    private boolean doubleClickShown = false;
    private boolean flipShown = false;
    private boolean arrowShown = false;
    private boolean scrollHintShown = false;

    public HintManager( @NonNull FragmentActivity activity) {
        this.activity = activity;
        this.slideUpTipStub = (ViewStub) activity.findViewById(R.id.vs_slide_up_tip);
        this.slideUpArrowStub = (ViewStub) activity.findViewById(R.id.vs_slide_up_arrow_tip);
        this.doubleClickStub = (ViewStub) activity.findViewById(R.id.vs_double_click_tip);
        this.slideLeftStub = (ViewStub) activity.findViewById(R.id.vs_slide_left_tip);
    }

    public void showDoubleClickTip() {
        // Shown only when it is not already running, the activity is usable, the tip was never
        // recorded as shown, and the user has not liked by double-click. The shown flag is saved
        // before the hint starts, so it counts as shown even if interrupted.
        if (!this.doubleClickShown && AppUtils.isContextValid(this.activity) && !MediaDetailConfig.isDoubleClickTipShowed(this.activity) && !MediaDetailConfig.hasDoubleClickLiked(this.activity)) {
            MediaDetailConfig.setDoubleClickTipShowed(this.activity);
            this.doubleClickShown = true;
            (new DoubleTapHint(this.doubleClickStub.inflate(), new DoubleTapHint.DoubleTapHintCallback() {
                @Override
                public void onFinished() {
                    HintManager.this.doubleClickShown = false;
                }
            })).show();
        }
    }

    public void showFlipTip( @NonNull ViewPager flipTarget) {
        if (!this.flipShown && AppUtils.isContextValid(this.activity) && !MediaDetailConfig.hasSlidLeft(this.activity) && !MediaDetailConfig.isSlideLeftTipShowed(this.activity)) {
            MediaDetailConfig.setSlideLeftTipShowed(this.activity);
            this.flipShown = true;
            (new FlipHint(this.slideLeftStub.inflate(), new FlipTipCallback(flipTarget))).show();
        }
    }

    public void showScrollHint( @NonNull RecyclerView recyclerView) {
        if (!this.slideUpInProgress && !this.scrollHintShown) {
            this.scrollHintShown = true;
            this.scrollHint = new RecyclerScrollHint(recyclerView, new RecyclerScrollHint.ScrollHintListener() {
                @Override
                public void onFinished() {
                    HintManager.this.scrollHintShown = false;
                }
            });
            this.scrollHint.start();
        }
    }

    public void showSlideUpArrowTip(String previewAvatarUrl, long previewAvatarId, int previewAvatarVerified) {
        // slideUpArrowTipView and arrowTip are never set back to null, so the arrow shows at most
        // once per manager, even after arrowShown is cleared.
        if (!this.arrowShown && this.slideUpArrowTipView == null && this.arrowTip == null) {
            this.arrowShown = true;
            this.slideUpArrowTipView = this.slideUpArrowStub.inflate();
            this.arrowTip = new SlideUpArrowHint(this.slideUpArrowTipView, new SlideUpArrowHint.DismissListener() {
                @Override
                public void onDismiss() {
                    HintManager.this.arrowShown = false;
                }
            });
            this.arrowTip.show(previewAvatarUrl, previewAvatarId, previewAvatarVerified);
        }
    }

    public void setSlideUpArrowVisible(boolean visible) {
        // Visibility changes only while the arrow is shown; INVISIBLE keeps its layout space.
        if (this.arrowShown && this.slideUpArrowTipView != null) {
            ViewUtils.setVisibilityIfChanged(this.slideUpArrowTipView, visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void hideAll() {
        if (this.slideUpHint != null) {
            this.slideUpHint.cancel();
        }

        if (this.arrowTip != null) {
            this.arrowTip.dismiss();
        }

        if (this.scrollHint != null) {
            this.scrollHint.cancel();
        }
    }

    public void showSlideUpTip( @NonNull RecyclerView listView) {
        if (!this.scrollHintShown && !this.slideUpInProgress) {
            this.slideUpInProgress = true;
            // The inflated view is kept, so later slide-up runs reuse it instead of inflating the
            // stub again.
            if (this.slideUpTipView == null) {
                this.slideUpTipView = this.slideUpTipStub.inflate();
            }

            this.slideUpHint = new SlideUpHandHint(this.slideUpTipView, new SlideUpTipCallback(listView));
            this.slideUpHint.start();
        }
    }

    private class SlideUpTipCallback implements SlideUpHandHint.HintListener {
        private final ScrollCurve curve;
        private float accumulatedOffset = 0.0F;
        private final RecyclerView recyclerView;

        public SlideUpTipCallback( @NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            this.curve = new ScrollCurve();
        }

        @Override
        public void onDismiss() {
            HintManager.this.slideUpInProgress = false;
            // Scrolls back by the total applied so far, restoring the list's original position.
            int delta = (int)(0.0F - this.accumulatedOffset);
            this.recyclerView.scrollBy(0, delta);
            this.accumulatedOffset = 0.0F;
        }

        @Override
        public void onProgress(float progress) {
            int offset = this.curve.computeOffset(progress);
            // Curve offsets are absolute but scrollBy is relative, so only the difference from the
            // last applied offset is scrolled. With a 90 px peak, progress 0.5 gives offset 52; if
            // the last offset was 30, the list scrolls 22 more.
            int delta = (int)((float)offset - this.accumulatedOffset);
            this.recyclerView.scrollBy(0, delta);
            this.accumulatedOffset = (float)offset;
        }
    }

    private class FlipTipCallback implements FlipHint.FlipHintCallback {
        private final ViewPager pager;
        private final ScrollCurve curve;

        public FlipTipCallback( @NonNull ViewPager pager) {
            this.pager = pager;
            this.curve = new ScrollCurve();
        }

        @Override
        public void onFinished() {
            HintManager.this.flipShown = false;
            // Resets the pager to x 0 rather than to any earlier position.
            this.pager.scrollTo(0, 0);
        }

        @Override
        public void onProgress(float progress) {
            int offset = this.curve.computeOffset(progress);
            // scrollTo is absolute, so the curve offset is applied directly without tracking
            // deltas.
            this.pager.scrollTo(offset, 0);
        }
    }
}
