/*
 * Shows a lock badge over a media item inside a ConstraintLayout and keeps it in step with
 * playback. setLocked drives the state: locking builds or re-inserts the badge through
 * updateLockVisibility and registers this object as a player callback, and unlocking hides the
 * badge and unregisters it. While locked, the player callbacks hide the badge when playback starts
 * and show it on pause, stop or completion, and onMediaUnlocked detaches it from its parent. Badge
 * clicks are forwarded to the listener set with setOnLockClickListener.
 */
package com.renvozo.meipaimv.community.feedline.click;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.MediaBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.listener.MediaUnlockHandler;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.player.MediaPlayerListener;
import com.renvozo.mtplayer.MTMediaPlayer2;

public class MediaLockOverlay implements View.OnClickListener, MediaUnlockHandler.MediaUnlockCallback, MediaPlayerListener {

    /**
     * 父容器,用于放置加锁标识
     */
    @Nullable
    private ConstraintLayout parentLayout;

    /**
     * 加锁标识view
     */
    private ImageView lockView;

    private View.OnClickListener clickListener;

    /**
     * 放置lockView的位置,默认为-1，即最后
     */
    private int insertIndex = -1;

    /**
     * Taken from the player in the constructor; with no player it stays null and
     * updateLockVisibility returns without building a badge.
     */
    @Nullable
    private Context context;
    private boolean locked;

    @Nullable
    private MediaPlayerTextureView player;

    /**
     * @param parent      父容器
     * @param insertIndex 加锁标识的插入位置
     * @param player      播放器
     *
     * 通过 {@link #setLocked} 设置锁定状态并更新布局，
     * 设置为 false 时会移除播放器监听
     */
    public MediaLockOverlay(@Nullable ConstraintLayout parent, int insertIndex, @Nullable MediaPlayerTextureView player) {
        this.player = player;
        this.parentLayout = parent;
        this.insertIndex = insertIndex;
        if (player != null) {
            this.context = player.getContext();
        }
    }

    /**
     * Needs both a context and a parent; without either it returns before touching the badge, so
     * an overlay built with a null player or parent shows nothing.
     */
    private void updateLockVisibility() {
        if (context == null || parentLayout == null) {
            return;
        }

        // Creation and player listener registration happen only the first time the badge is
        // built; insertion also happens whenever the badge has been detached.
        if (lockView == null || lockView.getParent() == null) {
            if (lockView == null) {
                lockView = new ImageView(context);
                lockView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                lockView.setImageResource(R.drawable.feed_media_lock_selector);

                lockView.setClickable(true);
                lockView.setOnClickListener(this);
                if (player != null) {
                    player.addVideoPlayerCallback(this);
                }
            }

                int id = parentLayout.getId();
                // The badge is a 55 dp square, centred horizontally against the parent's id and
                // placed 20 dp below the parent's top.
                int size = DisplayUtils.dipToPx(55.0F);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(size, size);
                layoutParams.leftToLeft = id;
                layoutParams.rightToRight = id;
                layoutParams.topToTop = id;
                layoutParams.topMargin = DisplayUtils.dipToPx(20.0F);

                if (parentLayout != null) {
                    // Any index below -1 is clamped to -1, which ViewGroup.addView treats as
                    // appending at the end, so the badge is then drawn above the earlier children.
                    if (insertIndex < -1) {
                        insertIndex = -1;
                    }
                    parentLayout.addView(lockView, insertIndex, layoutParams);
                }
            // Initial visibility follows playback: the badge is hidden while the video is playing
            // and shown otherwise, or whenever there is no player.
            if (player != null) {
                lockView.setVisibility((player.isVideoPlaying()) ? View.GONE : View.VISIBLE);
            } else {
                lockView.setVisibility(View.VISIBLE);
            }
        } else if (player != null) {
            lockView.setVisibility((player.isVideoPlaying()) ? View.GONE : View.VISIBLE);
        } else {
            lockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setOnLockClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onMediaUnlocked(MediaBean media) {
        // The badge is only detached and locked stays true, so a later setLocked(true) finds it
        // without a parent and updateLockVisibility inserts it again.
        if (isLocked() && lockView != null && lockView.getParent() != null) {
            ((ViewGroup) lockView.getParent()).removeView(lockView);
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            // Re-registers the callback dropped by an earlier setLocked(false). On the first lock,
            // lockView is still null, so registration happens instead while the badge is built.
            if (lockView != null && player != null) {
                player.addVideoPlayerCallback(this);
            }
            updateLockVisibility();
        } else if (lockView != null) {
            lockView.setVisibility(View.GONE);
            if (player != null) {
                player.removeVideoPlayerCallback(this);
            }
        }
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Accepts every state and always returns true without changing the badge.
     */
    public boolean onStateChanged(int state) {
        return true;
    }

    @Override
    public void onStart() {
        if (isLocked() && lockView != null) {
            lockView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        if (isLocked() && lockView != null) {
            lockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        if (isLocked() && lockView != null) {
            lockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCompletion() {

        if (isLocked() && lockView != null) {
            lockView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoSizeChanged(MTMediaPlayer2 mtMediaPlayer, int width, int height) {

    }
}
