package com.renvozo.meipaimv.player;

import android.graphics.Rect;
import android.view.View;

import com.renvozo.support.widget.RecyclerListView;

/**
 * A PlayerPolicy with the usual answers, to override in part: auto-play allowed, the controller
 * picks the item, the host counts as visible, nothing blocks playing, and a player may play while
 * at least half of it is on screen.
 */
public abstract class PlayerStateListener implements PlayerPolicy {

    @Override
    public boolean canAutoPlay() {
        return true;
    }

    @Override
    public View findPlayView(RecyclerListView listView) {
        return null;
    }

    @Override
    public int getHostVisibility() {
        return View.VISIBLE;
    }

    @Override
    public boolean isInPlayArea(RecyclerListView listView, PlaybackControl control) {
        if (!(control instanceof View)) {
            return false;
        }
        View view = (View) control;
        Rect visible = new Rect();
        return view.getHeight() > 0 && view.getLocalVisibleRect(visible) && visible.height() * 2 >= view.getHeight();
    }

    @Override
    public boolean isPlayBlocked(PlayerHost host) {
        return false;
    }
}
