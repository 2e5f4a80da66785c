/*
 * Shows and hides an inflated network-error view inside a parent. The view is created lazily on
 * the first showError, and it is detached on hide and reattached on show.
 */
package com.renvozo.meipaimv.community.friendstrends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.R;

class NetworkErrorHelper {

    private NetworkErrorView errorView;

    public void hideError() {
        if (errorView != null) {
            errorView.hide();
        }
    }

    /**
     * Only the parent passed on the first call is used; later parents are ignored, because the
     * view and its parent are reused.
     */
    public void showError(ViewGroup parent) {
        if (errorView == null) {
            errorView = new NetworkErrorView(parent);
        }
        errorView.show();
    }

    private class NetworkErrorView {
        private final View view;
        private final ViewGroup parent;

        public NetworkErrorView(ViewGroup parent) {
            this.parent = parent;
            // Inflated without attaching so the view can be added explicitly below; the view is
            // still created when parent is null, it is just left unattached.
            view = LayoutInflater.from(BaseApplication.getApplication()).inflate(R.layout.error_network_view, parent, false);
            if (parent != null) {
                parent.addView(view);
            }
        }

        public void show() {
            // Reattaches after hide detached the view, but only to the remembered parent.
            if (view.getParent() == null && parent != null) {
                parent.addView(view);
            }
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }

        public void hide() {
            if (view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
            if (view.getParent() != null) {
                // Detaches the view from whatever parent currently holds it, not only the
                // remembered one.
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
        }

    }

}
