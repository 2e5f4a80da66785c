/*
 * Shows banners in a ViewPager that advances by itself on a timer. The timer is a Handler message
 * with what == 1: each tick moves to the next page, wrapping round, and schedules the next tick
 * again while autoFlip is set. A touch down cancels the pending tick, and a touch up or cancel
 * schedules a new one. Window visibility and the user-visible hint decide whether flipping
 * restarts and whether the current banner is reported to the listener. The view's height is kept
 * at width × ratio by a posted layout runnable.
 */
package com.renvozo.meipaimv.community.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvozo.meipaimv.bean.BannerBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.util.ActivityUtils;

import java.util.List;

/**
 * 广告banner
 */
public class BannerView extends RelativeLayout {
    private List<BannerBean> banners = null;
    private List<View> bannerViews = null;
    private ControlScrollViewPager scrollViewPager;
    private ViewPager viewPager = null;
    private LinearLayout dotsContainer;
    /**
     * Delay in milliseconds between two ticks, handed to sendEmptyMessageDelayed in startFlip.
     */
    private int flipInterval = 3000;
    private boolean autoFlip; // 是否自动翻页
    private long lastTickTime;
    private boolean enabledFlag = false;
    /**
     * Height divided by width; for example a width of 1080 gives (int)(1080 × 0.49) = (int)529.2 =
     * 529.
     */
    private float ratio = 0.49f;
    // 方法外部设置
    private com.renvozo.meipaimv.glide.lifecycle.GlideAware glideLifecycle;
    //方法内部设置
    private int currentPosition = 0;
    private boolean userVisible = false;
    private BannerItemListener itemListener;
    private int windowVisibility;
    /**
     * Static, so setAdSpace on any one instance changes the value that every BannerView sees.
     */
    public static String adSpace = "banner";
    private Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            updateLayoutHeight();
        }
    };

    /**
     * Message 1 is one tick. It runs flipToNext and then startFlip, which makes a self-repeating
     * loop that ends only when stopFlip removes the pending message or autoFlip is false.
     */
    private Handler flipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                long currentTime = System.currentTimeMillis();
                long stepInterval = currentTime - lastTickTime;
                lastTickTime = currentTime;
                flipToNext();
                if (autoFlip) {
                    startFlip();
                }
            }
        }
    };
    Context context;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPager(context);
    }

    private void notifyPageSelected(int index) {
        // Guards against an index past the list end; for example, with currentPosition 3 and only
        // 2 banners, nothing is reported.
        if (itemListener != null && banners != null && banners.size() > index) {
            itemListener.onBannerSelected(banners.get(index), index);
        }
    }

    private void refreshPlayState(boolean windowVisible) {
        // Playing is wanted when the view is shown and visible to the user, or whenever the window
        // alone is visible.
        boolean shouldPlaying = (isShown() && userVisible) || windowVisible;

        if (autoFlip
            && shouldPlaying) {
            restartFlip();
        }
        if (shouldPlaying) {
            notifyPageSelected(currentPosition);
        }
    }

    private void restartFlip() {
        if (viewPager != null) {
            startFlip();
        }
    }

    public void startFlip() {
        // No ticks are scheduled for an activity that ActivityUtils reports as gone.
        if (!ActivityUtils.isActivityAlive(getContext())) {
            return;
        }
        // With zero or one banner there is nothing to flip to, so no tick is queued.
        if (banners == null || banners.size() <= 1) {
            return;
        }
        // Removing the pending tick first keeps at most one message queued, so repeated calls
        // reset the delay instead of stacking ticks.
        stopFlip();
        flipHandler.sendEmptyMessageDelayed(1, flipInterval);
    }

    public void initPager(final Context context) {
        scrollViewPager = new ControlScrollViewPager(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(scrollViewPager, params);
        // Page changes of this inner pager drive currentPosition, the dots and listener
        // notifications.
        this.viewPager = scrollViewPager.getViewPager();
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0 && getVisibility() == View.VISIBLE) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (isShown()) {
                    notifyPageSelected(position);
                }
                // Stored after the notify; flipToNext reads it to work out the next page.
                currentPosition = position;
                if (dotsContainer != null) {
                    for (int i = 0; i < dotsContainer.getChildCount(); i++) {
                        dotsContainer.getChildAt(position).setBackgroundResource(R.drawable.banner_dots_selected_bg);
                        if (position != i) {
                            dotsContainer.getChildAt(i).setBackgroundResource(R.drawable.banner_dots_normal_bg);
                        }
                    }
                }
            }
        });
        // Posted rather than run directly because getWidth() is still 0 while the constructor
        // runs.
        post(layoutRunnable);
    }

    public void updateLayoutHeight() {
        int measuredWidth = getWidth();
        int measuredHeight = (int) ( measuredWidth * ratio);
        // Requires the view to already have layout params, that is, to be added to a parent when
        // the runnable runs.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = measuredWidth;
        layoutParams.height = measuredHeight;
        setLayoutParams(layoutParams);
    }

    public void flipToNext() {
        int pageCount = banners == null ? 0 : banners.size();
        if (pageCount == 0) {
            return;
        }
        // With 4 pages and currentPosition 3, (3 + 1) % 4 = 0 wraps back to the first page.
        int nextPage = (currentPosition + 1) % pageCount;
        viewPager.setCurrentItem(nextPage);
    }

    public void pauseFlip() {
        // Does nothing when auto flip is off, since no tick loop is running then.
        if (autoFlip) {
            stopFlip();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // A finger down cancels the pending tick so the page does not change under the user;
            // up or cancel queues a fresh full interval.
            case MotionEvent.ACTION_DOWN:
                stopFlip();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                restartFlip();
                break;
        }
        // Events still go on to the children, so the pager keeps receiving swipes.
        return super.dispatchTouchEvent(ev);
    }

    public void stopFlip() {
        flipHandler.removeMessages(1);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Kept so that setUserVisibleHint can later pass the window visibility to
        // refreshPlayState.
        windowVisibility = visibility;
        if (visibility == View.VISIBLE) {
            if (!isShown() || !userVisible) {
                return;
            }
            //当前状态可见。
            Rect rect = new Rect();
            // Fills rect with the part of this view that is visible, in its own coordinates; the
            // bottom test below uses it.
            getLocalVisibleRect(rect);
            //判断view在屏幕内是否可见
            if (autoFlip) {
                restartFlip();
            }
            if (rect.bottom >= 0) {
                notifyPageSelected(currentPosition);
            }
        } else {
            //当前状态不可见
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            // When the window is hidden, flipping pauses only if rect.bottom is negative.
            if (rect.bottom < 0) {
                pauseFlip();
            }
        }
    }

    public void setAdSpace(String adSpace) {
        BannerView.adSpace = adSpace;
    }

    //============= 以下为外部调用 =============
    public void setFlipInterval(int flipInterval) {
        this.flipInterval = flipInterval;
    }

    public void setGlideLifecycle(@Nullable com.renvozo.meipaimv.glide.lifecycle.GlideAware glideLifecycle) {
        this.glideLifecycle = glideLifecycle;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Posting again recomputes the height with the new ratio after the current frame.
        post(layoutRunnable);
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.userVisible = isVisibleToUser;
        // Becoming visible reuses the last window visibility to decide on playing; becoming hidden
        // pauses the loop.
        if (isVisibleToUser) {
            refreshPlayState(windowVisibility == VISIBLE);
        } else {
            pauseFlip();
        }
    }

    public interface BannerItemListener {

        void onBannerSelected(BannerBean bannerBean, int index);
    }
}
