/*
 * Specializes AutoPlayController with a policy that takes the first visible row as the play
 * candidate. It defers the can-play decision to a PlayPermission and reports host visibility from
 * fragment state. Because findPlayView returns that row whenever one is laid out, the tallest-row
 * scan is skipped in that case.
 */
package com.renvozo.meipaimv.community.feedline.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.player.PlayerStateListener;
import com.renvozo.support.widget.RecyclerListView;

/**
 * 以首个可见项作为播放候选的线性列表播放控制器
 */
public class LinearPlaybackController extends AutoPlayController {
    /**
     * Cached on the first findPlayView call; it assumes a LinearLayoutManager, and a later
     * replacement of the manager is not picked up.
     */
    private LinearLayoutManager layoutManager;
    private final BaseFragment fragment2;
    private final RecyclerListView listView2;
    private final PlayPermission playerManager2;

    public LinearPlaybackController(@NonNull BaseFragment fragment, @NonNull RecyclerListView listView, @NonNull PlayPermission checker) {
        super(fragment, listView);
        this.fragment2 = fragment;
        this.listView2 = listView;
        playerManager2 = checker;
        super.setPlayerPolicy(new PlayerStateListener() {
            @Override
            public View findPlayView(RecyclerListView recyclerListView2) {
                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) listView2.getLayoutManager();
                }
                int startIndex = layoutManager.findFirstVisibleItemPosition();
                View topChild = layoutManager.findViewByPosition(startIndex);
                return topChild;
            }

            @Override
            public boolean canAutoPlay() {
                return playerManager2.canPlay();
            }

            @Override
            public int getHostVisibility() {
                boolean flag = fragment2.getUserVisibleHint();
                boolean stat = fragment2.getState() == 0;
                boolean detail = fragment2.isDetached();
                // Returns View.VISIBLE (0) only when the fragment is visible, resumed,
                // user-visible, not detached and in state 0; otherwise View.GONE (8), which blocks
                // auto-play.
                return fragment2.isVisible() && fragment2.isResumed() && flag && !detail && stat ? 0
                        : 8;
            }
        });
    }

    /**
     * Decides whether auto-play may start; consulted through the policy's canAutoPlay.
     */
    public interface PlayPermission {

        boolean canPlay();
    }
}
