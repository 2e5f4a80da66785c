/*
 * Wires a double tap on a top bar to scrolling a content view back to its start. The subclass
 * supplies the root view. The top bar is found by a stored view, then by id, then by class under
 * that root. The scroll target comes from a preferred view, a fallback id or a fallback class
 * under the container chosen by findScrollView, and is kept in scrollView. When no target is set,
 * bindTouchListener uses the first scrollable descendant of that container, and the setters and
 * scrollToTop all rebind through these same steps.
 */
package com.renvozo.meipaimv.util.scroll;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.widget.TopActionBar;

public abstract class ScrollTopHelper {

    @IdRes
    private int topBarId = 0;

    private Class<? extends View> topBarClass = null;

    private View topBarView = null;

    @IdRes
    private int fallbackId = 0;

    private Class<? extends View> fallbackClass = null;

    private View scrollView = null;

    private View preferredView = null;

    private View overrideView = null;

    private Fragment fragment = null;

    private ScrollUtils.ScrollToTopListener scrollToTopListener = null;

    /**
     * Binding is tried at once with the default id and class, so getRootView is already called
     * while this constructor runs.
     */
    public ScrollTopHelper() {
        setTopBarId(R.id.topbar);
        setTopBarClass(TopActionBar.class);
    }

    protected abstract View getRootView();

    public void setTopBarId(@IdRes int topBarId) {
        this.topBarId = topBarId;
        bindViewById(topBarId);
    }

    public void setTopBarClass(Class<? extends View> topBarClass) {
        this.topBarClass = topBarClass;
        bindViewByClass(topBarClass);
    }

    public void setFallbackClass(Class<? extends View> fallbackClass) {
        this.fallbackClass = fallbackClass;
        bindFragmentViewByClass(fallbackClass);
        scrollToTop();
    }

    /**
     * Binds rather than scrolls: it picks the scroll target, then attaches the double-tap handler
     * to the first top bar found. It returns true only if that attach succeeded. When every target
     * lookup finds nothing, any scrollView set by an earlier call stays in place.
     */
    public boolean scrollToTop() {
        if (!assignScrollView(preferredView)) {
            if (!bindFragmentViewById(fallbackId)) {
                if (bindFragmentViewByClass(fallbackClass)) {
                    // evaluated only for the side effect of assigning scrollView
                }
            }
        }

        boolean scrolled = false;
        // Top bar precedence is the stored view, then topBarId, then topBarClass; a later lookup
        // runs only if the one before it fails.
        if (!bindTouchListener(topBarView)) {
            if (!bindViewById(topBarId)) {
                scrolled = bindViewByClass(topBarClass);
            } else {
                scrolled = true;
            }
        } else {
            scrolled = true;
        }

        return scrolled;
    }

    /**
     * Re-runs the whole binding, so it can be posted to run once the views may exist.
     */
    protected Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToTop();
        }
    };

    private boolean bindTouchListener(View touchView) {
        if (touchView == null) {
            return false;
        }

        // With no assigned target, the first scrollable view found breadth-first under
        // findScrollView is used. If there is none, attachScrollToTop gets null and returns false.
        View target = scrollView;
        return ScrollUtils.attachScrollToTop(touchView,
                target == null ? ScrollUtils.findScrollableView(findScrollView()) : target, scrollToTopListener);
    }

    private boolean bindViewById(@IdRes int id) {
        // Ids of 0 or below skip the lookup and report failure.
        if (id > 0) {
            View root = getRootView();
            if (root != null) {
                return bindTouchListener(root.findViewById(id));
            }
        }

        return false;
    }


    /**
     * Null is rejected so a failed lookup never clears the current target.
     */
    private boolean assignScrollView(View target) {
        if (target != null) {
            this.scrollView = target;
            return true;
        }

        return false;
    }

    private boolean bindFragmentViewById(@IdRes int id) {
        if (id > 0) {
            View container = findScrollView();
            if (container != null) {
                return assignScrollView(container.findViewById(id));
            }
        }

        return false;
    }

    private boolean bindViewByClass(Class<? extends View> clazz) {
        if (clazz != null) {
            View root = getRootView();
            if (root != null) {
                return bindTouchListener(ScrollUtils.findViewByClass(root, clazz));
            }
        }

        return false;
    }

    private boolean bindFragmentViewByClass(Class<? extends View> clazz) {
        if (clazz != null) {
            View container = findScrollView();
            if (container != null) {
                return assignScrollView(ScrollUtils.findViewByClass(container, clazz));
            }
        }

        return false;
    }

    /**
     * Container precedence is overrideView, then the fragment's view once it exists, then the
     * subclass root; the result is null when getRootView returns null.
     */
    public View findScrollView() {
        View root;
        if (overrideView != null) {
            root = overrideView;
        } else if (fragment != null && fragment.getView() != null) {
            root = fragment.getView();
        } else {
            root = getRootView();
        }

        return root;
    }

    public interface ScrollHelperProvider {

        ScrollTopHelper getScrollHelper();
    }
}
