/*
 * Forwards screen lifecycle, focus, slide and mute callbacks to one auto-play player and a
 * playback scheduler built over the same list view. Four flags decide whether playOrResume starts
 * anything: autoPlay, active, resumeAfterPause and replayOnEnd. Of these, active is set in
 * onResume and cleared in onPause and onStop. playOrResume also records the host's media id in
 * PlayerHolder. It then picks between a fresh start, a start that passes the player's resumed
 * state, and a plain resume.
 */
package com.renvozo.meipaimv.community.mediadetail2.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.renvozo.meipaimv.BaseFragment;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.community.feedline.player.AutoPlayController;
import com.renvozo.meipaimv.community.feedline.player.LinearPlaybackController;
import com.renvozo.meipaimv.community.feedline.player.PlaybackScheduler;
import com.renvozo.meipaimv.community.mediadetail2.bean.MediaData;
import com.renvozo.meipaimv.community.mediadetail2.b.StateListener;
import com.renvozo.meipaimv.player.MediaPlayerView;
import com.renvozo.meipaimv.player.PlayerHolder;
import com.renvozo.support.widget.RecyclerListView;

public class PlaybackController implements StateListener {
    public interface PlayerHost {
        boolean isAutoPlayEnabled();

        MediaData getMediaData();
    }

    private final PlayerHost host;
    private final AutoPlayController player;
    private final PlaybackScheduler listPlayer;
    /**
     * When set, and replayOnEnd is not, playOrResume starts through startPlay with the player's
     * own isResumed value.
     */
    private boolean resumeAfterPause;
    /**
     * Takes precedence over resumeAfterPause in playOrResume. With both flags set, onPause calls
     * playOrResume.
     */
    private boolean replayOnEnd;
    private boolean autoPlay = true;
    private final BaseFragment fragment;
    private boolean active = false;

    public PlaybackController( @NonNull BaseFragment fragment,  @NonNull RecyclerListView listView,  @NonNull PlayerHost host) {
        this.fragment = fragment;
        this.host = host;
        // The permission asks the host on every canPlay call, so it follows the host's current
        // setting rather than a value captured here.
        this.player = new LinearPlaybackController(fragment, listView, new LinearPlaybackController.PlayPermission() {
            @Override
            public boolean canPlay() {
                return PlaybackController.this.host.isAutoPlayEnabled();
            }
        });
        // The scheduler drives the same player instance that getPlayer and the other methods use.
        this.listPlayer = new PlaybackScheduler(fragment, listView, player);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // active gates playOrResume. It becomes true only here and is cleared again by onPause
        // and onStop.
        this.active = true;
        listPlayer.scheduleAutoPlay(true);
    }

    public void playAt(int position) {
        this.listPlayer.setPosition(position);
    }

    public void stopIfPlaying(RecyclerView.ViewHolder holder, MediaBean bean) {
        if (bean != null && bean.getId() != null) {
            MediaPlayerView player = this.player.getCurrentPlayer();
            MediaBean playerBean = null;
            if (player != null) {
                playerBean = player.getMediaBean();
            }

            // getId returns a boxed value, so both ids are unboxed before comparing; == on two
            // boxed objects would compare references. Only a match with the current player's media
            // stops playback.
            if (playerBean != null && playerBean.getId() != null && playerBean.getId().longValue() == bean.getId().longValue()) {
                this.player.stopAutoPlay();
            }

        }
    }

    @Override
    public void onFocusChanged(boolean focused) {
        // Focus also sets autoPlay, so losing focus makes playOrResume do nothing until focus
        // returns or setAutoPlay is called.
        setAutoPlay(focused);
        listPlayer.refreshPlayback(focused, true);
    }

    @Override
    public void onSlideChanged(boolean visible) {
        listPlayer.onUserVisibilityChanged(visible, true);
    }

    @Override
    public void onMuteChanged(boolean mute) {
        // Muting stops everything whatever the visibility, while unmuting restarts playback only
        // if the fragment is visible.
        if (mute) {
            player.stopAll();
        } else if (fragment.isVisible()) {
            player.playNow();
        }
    }

    @Override
    public void onPause() {
        // This runs before active is cleared below, so playOrResume still passes its active check
        // when onResume ran earlier.
        if (this.resumeAfterPause && this.replayOnEnd) {
            playOrResume();
        }
        listPlayer.stopIfAllowed();
        active = false;
    }

    public void setReplayOnEnd(boolean replayOnEnd) {
        this.replayOnEnd = replayOnEnd;
    }

    @Override
    public void onStop() {
        // Cleared before replaying the current item, so playOrResume stays a no-op until
        // onResume sets it again.
        active = false;
        listPlayer.playCurrent(true);
    }

    public void setResumeAfterPause(boolean resumeAfterPause) {
        this.resumeAfterPause = resumeAfterPause;
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            player.releaseCurrent();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public AutoPlayController getPlayer() {
        return this.player;
    }

    public int getCurrentPosition() {
        return listPlayer.getPosition();
    }

    public int getCurrentPlayTime() {
        // Returns -1 when there is no current player or it is not a MediaPlayerTextureView.
        return this.player.getCurrentPlayer() != null && this.player.getCurrentPlayer() instanceof MediaPlayerTextureView ? ((MediaPlayerTextureView)this.player.getCurrentPlayer()).getCurrentTime() : -1;
    }

    public void releaseListPlayer() {
        listPlayer.playIfVisible();
    }

    public void playOrResume() {
        // Both gates must hold: autoPlay follows focus and setAutoPlay, and active spans from
        // onResume to onPause or onStop.
        if (autoPlay && active) {
            MediaPlayerView currentPlayer = player.getCurrentPlayer();
            if (currentPlayer != null) {
                MediaData data = host.getMediaData();
                if (data != null) {
                    long id = data.getDataId();

                    // A different stored id is cleared to null before the new id is set; the new
                    // id is stored in either case.
                    if (PlayerHolder.getPlayingMediaId() != null && PlayerHolder.getPlayingMediaId() != id) {
                        PlayerHolder.setPlayingMediaId(null);
                    }
                    PlayerHolder.setPlayingMediaId(id);
                }
                // Choice order: replayOnEnd comes first, then resumeAfterPause passing the
                // player's isResumed flag, else resumePlay. Nothing starts if PlayerHolder reports
                // a user pause.
                if (replayOnEnd) {
                    currentPlayer.startPlay(false);
                } else if (resumeAfterPause) {
                    boolean resumed = currentPlayer.isResumed();
                    currentPlayer.startPlay(resumed);
                } else if(!PlayerHolder.isUserPaused()){
                    currentPlayer.resumePlay();
                }
            }
        }
    }
}
