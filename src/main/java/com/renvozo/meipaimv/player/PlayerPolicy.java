package com.renvozo.meipaimv.player;

import android.view.View;

import com.renvozo.support.widget.RecyclerListView;

/**
 * Decides for an auto-play list controller whether, where and what to play.
 */
public interface PlayerPolicy {

    boolean canAutoPlay();

    /** The item view to play, or null to let the controller pick the most visible item. */
    View findPlayView(RecyclerListView listView);

    /** View.GONE stops auto-play; any other value allows it. */
    int getHostVisibility();

    /** Whether the control may keep playing where it now sits in the list. */
    boolean isInPlayArea(RecyclerListView listView, PlaybackControl control);

    /** True keeps the player from starting. */
    boolean isPlayBlocked(PlayerHost host);
}
