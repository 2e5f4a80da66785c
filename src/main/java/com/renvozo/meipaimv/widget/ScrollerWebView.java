/*
 * Wraps an MTWebView in a layout that can be pulled down past the page top, showing a text line
 * above it. dispatchTouchEvent watches every gesture and sets pullTriggered when the finger has
 * moved down more than a quarter of the screen height, more vertically than horizontally, with the
 * page at its top, or whenever the container is already pulled. While pullTriggered is set,
 * onInterceptTouchEvent feeds events to onTouchEvent, which moves the container by a damped
 * amount, never past maxPullDistance. On release a Scroller brings it back, and computeScroll
 * applies each step.
 */
package com.renvozo.meipaimv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.framework.R;

/**
 * 可下拉滚动的webView
 *
 */
public class ScrollerWebView extends RelativeLayout {
    public static final String TAG = ScrollerWebView.class.getSimpleName();

    private MTWebView webView;
    private TextView descText;
    private FrameLayout container;

    private Scroller scroller;

    /**
     * The 300 here is replaced by 80 dp in initViews.
     */
    private int maxPullDistance = 300;
    private float ratio = 0.7f;// 此下拉高度 为 本来拖动高度的ratio
    private int scrollDuration = 700;
    private float downY;
    private float downX;
    /**
     * Quarter of the screen height, taken once at construction; downward travel must pass it
     * before a pull counts.
     */
    private int minDragDistance = DisplayUtils.getScreenHeight()/4;
    private boolean pullTriggered = false;
    private boolean scrollerEnabled = true;

    public ScrollerWebView(Context context) {
        this(context, null);
    }

    public ScrollerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScrollerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        initListeners();
        scroller = new Scroller(context);
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.webview_canpull, this);
        webView = (MTWebView) rootView.findViewById(R.id.real_webview);
        descText = (TextView) rootView.findViewById(R.id.tv_desc_webview);
        container = (FrameLayout) rootView.findViewById(R.id.container_webview);
        maxPullDistance = DisplayUtils.dpToPx(80f);
    }

    private void initListeners() {
    }

    /** 拖动后重置位置 */
    private void resetScroll() {
        // Starts at the current scrollY and moves by its negative so it ends at 0; for example, a
        // scrollY of -120 moves by +120 over 700 ms.
        scroller.startScroll(0, container.getScrollY(), 0, (0 - container.getScrollY()), scrollDuration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step moves the container and asks for
        // another frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            container.scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = true;
        // While the return animation runs, the event is consumed with true and never reaches the
        // children.
        if (scroller.isFinished()) { // 在进行滚动动画时不响应点击事件
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float moveX = event.getX();
                    float distance = moveY - downY;
                    if ((distance > Math.abs(moveX-downX) && distance > minDragDistance // 竖向滑动
                            && webView.getView().getScrollY() == 0) // webview 已经无法下拉
                            || container.getScrollY() < 0) {// 已经处于向下滚动的状态
                        pullTriggered = true;
                    }
                    break;
            }
            result = super.dispatchTouchEvent(event);
        }
        return result;
    }

    public MTWebView getWebView() {
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollerEnabled) {// 不允许下拉，WebView正常加载页面
            return super.onInterceptTouchEvent(event);
        }
        // Events are not intercepted here, so the web view still gets them; onTouchEvent is called
        // directly to move the container at the same time.
        if (pullTriggered) {
            onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_MOVE:
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollerEnabled) {// 不允许下拉，WebView正常加载页面
            return super.onTouchEvent(ev);
        }
        int scrollY = container.getScrollY(); // <0时为下拉
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = ev.getY();
                // Only travel beyond minDragDistance counts, cut to whole pixels.
                float dY = (int) (currentY - downY - minDragDistance);
                // Damping falls as the pull grows: with a max of 240, scrollY 0 gives 0.1, scrollY
                // -120 gives 0.05 and scrollY -240 gives 0.
                ratio = (float)((maxPullDistance+ scrollY) * 0.1 / maxPullDistance);
                float deltaY = dY * ratio;
                float maxScroll = scrollY - deltaY;

                // maxScroll is the scrollY this move would produce; the move is applied only if it
                // stays between -maxPullDistance and 0, otherwise the step is dropped.
                if (maxScroll <= 0 && maxScroll >= -maxPullDistance) {// 最多向下拉maxPullDistance
                    container.scrollBy(0, (int)-deltaY);
                    if ((int) deltaY != 0) {
                        // Rebasing downY makes the next move count only new finger travel: with
                        // currentY 700 and minDragDistance 480, downY becomes 220, so a move to
                        // 710 gives dY = 10.
                        downY = currentY - minDragDistance;
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger ends pull mode; only a displaced container animates back.
                pullTriggered = false;
                if (scrollY != 0){
                    resetScroll();// 滚回原位置
                }
                break;
        }
        // Consumes every event while pulling is enabled.
        return true;
    }

    /**
     * WebView是否可以向下拉动
     */
    public void setEnableScroller(boolean scrollerEnabled) {
        this.scrollerEnabled = scrollerEnabled;
    }

    /** 设置下拉距离和手指移动距离的比例 */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * 设置WebView上方的描述文案
     */
    public void setText(String text) {
        descText.setText(text);
    }
}
