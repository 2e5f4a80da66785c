/*
 * Static helpers for scroll-to-top: breadth-first searches of a view tree, a routine that moves a
 * view back to its start by type, and a touch listener that runs that routine on a double tap.
 * attachScrollToTop installs the listener on the touch view, or hands the pair to a TapViewGroup.
 * It caches the listener per scroll view in a weak map, so repeated binding reuses it. On the
 * second tap's release the listener either calls a supplied ScrollToTopListener or calls
 * scrollViewToTop with the global smoothScrollEnabled flag.
 */
package com.renvozo.meipaimv.util.scroll;

import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.widget.staggeredgrid.ExtendableListView;
import com.renvozo.webview.core.CommonWebView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class ScrollUtils {

    /**
     * Global switch read at each double tap; it picks animated or instant scrolling when no custom
     * listener is set.
     */
    public static boolean smoothScrollEnabled = true;

    public static View findScrollableView(View container) {
        return findScrollableChild(container);
    }

    /**
     * Returns the first view whose class is clazz or a subclass, in breadth-first order starting
     * with container itself, or null if none matches. Container must not be null, since its class
     * is read at once.
     */
    public static <T extends View> T findViewByClass(View container, Class<T> clazz) {
        T result = null;

        LinkedList<View> queue = new LinkedList<>();
        queue.add(container);
        while (!queue.isEmpty()) {
            View node = queue.removeFirst();
            if (clazz.isAssignableFrom(node.getClass())) {
                result = (T) node;
                break;
            }

            if (node instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) node;
                final int count = group.getChildCount();
                for (int i = 0; i < count; i++) {
                    queue.addLast(group.getChildAt(i));
                }
            }
        }

        return result;
    }

    /**
     * Chooses how to reach the start by the view's type, and a null view is ignored.
     */
    public static void scrollViewToTop(View view, boolean smooth) {
        if (view != null) {
            // ExtendableListView is tested before the general AbsListView case and always jumps
            // without animation. smoothScrollBy(0, 0) stops any running fling before setSelection.
            if (view instanceof ExtendableListView) {
                ((AbsListView) view).smoothScrollBy(0, 0);
                ((AbsListView) view).setSelection(0);
            } else if (view instanceof AbsListView) {
                if (smooth) {
                    // Long smooth scrolls are shortened. When the first visible row is above 2 and
                    // past the number of attached children, the list first jumps to that child
                    // count. Example: row 50 visible with 8 children jumps to 8, then animates
                    // from 8 to 0; row 5 with 8 children animates the whole way.
                    int firstVisibility = ((AbsListView) view).getFirstVisiblePosition();
                    if (firstVisibility > 2) {
                        int childStart = 0;
                        int childCount = Math.max(((AbsListView) view).getChildCount(), 0);
                        childStart += 1 * childCount;
                        if (firstVisibility > childStart) {
                            ((AbsListView) view).smoothScrollBy(0, 0);
                            ((AbsListView) view).setSelection(childStart);
                        }
                    }
                    // The list is tagged before the animated scroll starts.
                    view.setTag(R.id.scroll_to_top_container, true);
                    ((AbsListView) view).smoothScrollToPosition(0);
                } else {
                    ((AbsListView) view).smoothScrollBy(0, 0);
                    ((AbsListView) view).setSelection(0);
                }
            } else if (view instanceof RecyclerView) {
                if (smooth) {
                    // Holds the first visible position. It comes from LinearLayoutManager
                    // directly, or from the first entry of the staggered grid's per-span array.
                    // Any other layout manager leaves 0, so no jump happens.
                    int lastPosition = 0;

                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) view).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) { // linear layout
                        lastPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) { // staggered grid layout
                        int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                        if (positions != null && positions.length > 0) {
                            lastPosition = positions[0];
                        }
                    }

                    // Same shortening as for lists: a first visible position of 40 with 6 children
                    // jumps to 6 before smoothScrollToPosition(0).
                    if (lastPosition > 2) {
                        int childStart = 0;
                        int childCount = ((RecyclerView) view).getChildCount();
                        childStart += 1 * childCount;
                        if (lastPosition > childStart) {
                            ((RecyclerView) view).scrollToPosition(childStart);
                        }
                    }

                    ((RecyclerView) view).smoothScrollToPosition(0);
                } else {
                    ((RecyclerView) view).scrollToPosition(0);
                }
            } else if (view instanceof ScrollView) {
                // Keeps the horizontal offset and moves only to the top.
                if (smooth) {
                    ((ScrollView) view).smoothScrollTo(view.getScrollX(), 0);
                } else {
                    ((ScrollView) view).scrollTo(view.getScrollX(), 0);
                }
            } else if (view instanceof HorizontalScrollView) {
                // For a horizontal scroller the start is the left edge, and the vertical offset is
                // kept.
                if (smooth) {
                    ((HorizontalScrollView) view).smoothScrollTo(0, view.getScrollY());
                } else {
                    ((HorizontalScrollView) view).scrollTo(0, view.getScrollY());
                }
            } else if (view instanceof CommonWebView) {
                ((CommonWebView) view).getView().scrollTo(0, 0);
            } else {
                // Any other view has its own scroll offset reset to the origin.
                view.scrollTo(0, 0);
            }
        }
    }

    /**
     * Keyed by scroll view with weak keys, so an entry goes away once its scroll view is
     * collected. The listener holds both views only through weak references.
     */
    private static final WeakHashMap<View, ScrollToTopTouchListener> listenerCache = new WeakHashMap<>();

    /**
     * Returns true whenever both views are non-null, whether a cached listener was reused or a new
     * one made. With either view null, nothing is attached.
     */
    public static boolean attachScrollToTop(View touchView, View scrollView, ScrollToTopListener listener) {
        if (touchView != null && scrollView != null) {
            if (touchView instanceof TapViewGroup) {
                ((TapViewGroup) touchView).setScrollView(scrollView);
                ((TapViewGroup) touchView).setScrollToTopListener(listener);
            } else {
                ScrollToTopTouchListener onTouchListener = listenerCache.get(scrollView);
                if (onTouchListener == null) {
                    onTouchListener = new ScrollToTopTouchListener(touchView, scrollView, listener);
                    listenerCache.put(scrollView, onTouchListener);
                }

                // A cached listener bound to another touch view is replaced, so each scroll view
                // keeps one listener, for its latest touch view.
                if (onTouchListener.touchViewRef.get() != touchView) {
                    onTouchListener = new ScrollToTopTouchListener(touchView, scrollView, listener);
                    listenerCache.put(scrollView, onTouchListener);
                }

                touchView.setOnTouchListener(onTouchListener);
            }

            return true;
        }

        return false;
    }

    /**
     * A RecyclerView counts only when its layout manager can scroll vertically.
     */
    public static boolean isScrollable(View view) {
        return (view instanceof AbsListView) || isRecyclerViewScrollable(view)
                || (view instanceof ScrollView) || (view instanceof HorizontalScrollView);
    }

    /**
     * Breadth-first, so the shallowest scrollable view wins, and at equal depth the earliest child
     * wins. A null container gives null.
     */
    private static View findScrollableChild(View container) {
        if (container != null) {
            LinkedList<View> queue = new LinkedList<>();
            queue.add(container);

            while (!queue.isEmpty()) {
                View node = queue.removeFirst();
                if (isScrollable(node)) {
                    return node;
                }

                if (node instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) node;
                    final int count = group.getChildCount();
                    for (int i = 0; i < count; i++) {
                        queue.addLast(group.getChildAt(i));
                    }
                }
            }
        }

        return null;
    }

    private static boolean isRecyclerViewScrollable(View scrollView) {
        if (scrollView instanceof RecyclerView) {
            RecyclerView.LayoutManager lm = ((RecyclerView) scrollView).getLayoutManager();
            if (lm != null && lm.canScrollVertically()) {
                return true;
            }
            // Reached for a RecyclerView with no layout manager or one that cannot scroll
            // vertically; the error is logged and false returned.
            Debug.e("ScrollUtils", "RecyclerView disable scroll vertically");
        }

        return false;
    }

    /**
     * Feeds every touch to a GestureDetector and reacts when a double tap is released. Both views
     * are held weakly, so neither the cache nor this listener keeps them alive.
     */
    public static class ScrollToTopTouchListener implements View.OnTouchListener {

        private GestureDetector gestureDetector;

        private WeakReference<View> scrollViewRef;

        private WeakReference<View> touchViewRef;

        private ScrollToTopListener listener;

        public ScrollToTopTouchListener(View touchView, View scrollView, ScrollToTopListener listener) {
            this.scrollViewRef = new WeakReference<>(scrollView);
            this.touchViewRef = new WeakReference<>(touchView);
            this.listener = listener;
            this.gestureDetector = new GestureDetector(touchView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    switch (MotionEventCompat.getActionMasked(e)) {
                        // onDoubleTapEvent also receives the down and moves of the second tap.
                        // Acting only on up fires once per double tap, after the finger lifts.
                        case MotionEvent.ACTION_UP: {
                            if (scrollViewRef == null) {
                                return false;
                            }

                            // A custom listener replaces the default scroll and is skipped once
                            // the scroll view has been collected. On the default path,
                            // scrollViewToTop ignores a null view itself.
                            if (ScrollToTopTouchListener.this.listener != null) {
                                View scrollView = scrollViewRef.get();
                                if (scrollView != null) {
                                    ScrollToTopTouchListener.this.listener.onScrollToTop(scrollView);
                                }
                            } else {
                                scrollViewToTop(scrollViewRef.get(), smoothScrollEnabled);
                            }

                            break;
                        }
                    }

                    return super.onDoubleTapEvent(e);
                }
            });
        }

        /**
         * Replaces the weak reference only when the view differs from the one held.
         */
        public void setScrollViewRef(View scrollView) {
            if (scrollViewRef == null || scrollView != scrollViewRef.get()) {
                this.scrollViewRef = new WeakReference<>(scrollView);
            }
        }

        public void setListener(ScrollToTopListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = gestureDetector.onTouchEvent(event);

            // Down is always consumed so the touch view keeps receiving the gesture. Without this,
            // a view that ignores down would get no later events, and no double tap could be
            // detected.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    consume = true;
                    break;
                }
            }

            return consume;
        }
    }

    /**
     * Lets a caller handle the double tap on the scroll view in place of the default scroll.
     */
    public interface ScrollToTopListener {

        void onScrollToTop(View view);
    }
}
