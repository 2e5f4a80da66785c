/*
 * Drives the inline controls of a feed video: a thin progress bar shown during play, and a panel
 * inflated on first use with a seek bar, elapsed and total time labels and a fullscreen button.
 * After attachTexture registers it on a MediaPlayerTextureView, it reacts to start, pause, stop,
 * error, completion and progress callbacks by switching between the thin bar and the panel. A
 * main-thread handler hides the panel 3000 ms after a tap, a play start or a seek, and the shared
 * hideScheduled flag records whether such a hide is queued. Fullscreen is handed to
 * FullscreenListener, which gets the panel's view holder and a dismiss callback that restores the
 * inline state.
 */
package com.renvozo.meipaimv.community.feedline.media;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.VideoLandScapeDialogFragment;
import com.renvozo.meipaimv.community.feedline.media.view.MediaPlayerTextureView;
import com.renvozo.meipaimv.player.MediaPlayerListener;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.util.DateTimeUtils;
import com.renvozo.mtplayer.MTMediaPlayer2;
import com.renvozo.mtplayer.MediaPlayerCore;

public class MediaControlHelper implements MediaPlayerSurfaceView.PlayProgressListener, StartPlayListener, MediaPlayerListener {

    /**
     * Inflated at most once, on the first pause or tap; after that controlsView is non-null and
     * the stub is not touched again.
     */
    private ViewStub stubView;
    /**
     * Null until inflateControls runs; landscapeHolder is created at the same moment, so a
     * non-null landscapeHolder also means the panel exists.
     */
    private View controlsView;
    private ProgressBar progressBar;
    private MediaPlayerTextureView textureView;
    private ProgressViewHolder landscapeHolder;
    /**
     * Only mode 2 lets player callbacks show the panel; toggleOnTap does not check it.
     */
    private final int playerMode;
    /**
     * Stops attachTexture from registering the listeners twice; detachTexture clears it only when
     * it is given a player.
     */
    private boolean attached = false;
    /**
     * True while a delayed hide message is queued on hideHandler; showControls reads it to choose
     * between scheduling a hide and hiding at once.
     */
    private boolean hideScheduled = false;

    /**
     * Kept so inflateControls can apply it to the fullscreen button, which does not exist before
     * inflation.
     */
    private boolean fullscreenEnabled = false;
    /**
     * Set only when a FullscreenListener received the enter request, and cleared by the dismiss
     * callback; while true the inline show and tap handlers do nothing.
     */
    private boolean inFullscreen = false;
    private final FullscreenListener fullscreenListener;

    /**
     * Last position from onPlayProgress; it fills the elapsed label when the panel is inflated
     * mid-play.
     */
    private int currentPosition;

    /**
     * Lets the host show the landscape dialog, follow panel visibility and learn the target
     * position of a user seek.
     */
    public interface FullscreenListener {
        void onFullscreenEnter(ProgressViewHolder vh, VideoLandScapeDialogFragment.DismissCallback callback);

        void onFullscreenExit();

        void onFullscreenPrepare();

        void onControlsShow();

        void onControlsHide();

        void onSeek(long progress);
    }

    /**
     * Every use multiplies it by 1000 to match the position values, so 60 becomes 60000.
     */
    private int videoDuration;

    public MediaControlHelper(int playerMode, FullscreenListener fullscreenListener) {
        this.playerMode = playerMode;
        this.fullscreenListener = fullscreenListener;
    }

    @Override
    public void onCompletion() {

    }

    /**
     * Uses the looper of the creating thread and only ever receives message 0, sent with a 3000 ms
     * delay. In fullscreen it leaves the panel alone and only hides the thin bar; inline it hides
     * the panel and brings the thin bar back.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isInFullscreen()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                hideScheduled = false;
            } else {
                hideControls();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                hideScheduled = false;
            }
        }
    };
    /**
     * When the player finishes, both bars and the elapsed label go back to zero, so a replay
     * starts from an empty track.
     */
    private MediaPlayerCore.OnCompletionListener progressListener = new MediaPlayerCore.OnCompletionListener() {
        @Override
        public boolean onCompletion(MediaPlayerCore mtMediaPlayer2) {

            if (progressBar != null) {
                progressBar.setProgress(0);
            }
            if (landscapeHolder != null) {
                landscapeHolder.seekBar.setProgress(0);
                landscapeHolder.leftTimeView.setText(DateTimeUtils.formatDuration(0L));
            }
            return false;
        }
    };

    /**
     * Keeps a horizontal drag on the seek bar: on down and move it asks every ancestor not to
     * intercept, and releases that on up or cancel. Returning false leaves the SeekBar's own touch
     * handling in place.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSeekBarTouch(SeekBar seekBar) {
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewParent parent = v.getParent();
                if (parent != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            parent.requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            parent.requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * With autoHide true (from onPause) the panel is shown, inflated on first use, and any queued
     * hide is cancelled so it stays up while paused. With false (from onStart) a visible panel
     * gets a hide in 3000 ms, or is hidden right away if a hide was already queued, and the thin
     * bar returns.
     */
    private void showControls(boolean autoHide) {
        // controls are only used in player mode 2
        if (inFullscreen || playerMode != 2) {
            return;
        }
        if (autoHide && controlsView == null && stubView != null) {
            inflateControls();
        } else if (controlsView != null) {
            if (autoHide) {
                hideHandler.removeCallbacksAndMessages(null);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                showControlsView();
                hideScheduled = false;
            } else {
                if (controlsView.getVisibility() == View.VISIBLE) {
                    if (!hideScheduled) {
                        hideScheduled = true;
                        hideHandler.sendEmptyMessageDelayed(0, 3000);
                        // Returning here keeps the thin bar hidden until the timer fires;
                        // hideHandler then shows it.
                        return;
                    }
                    hideControls();
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Needs both the texture view and the inflated panel; onFullscreenPrepare fires before the
     * icon swap and before onFullscreenEnter.
     */
    private void enterFullscreen() {
        if (textureView == null || controlsView == null) {
            return;
        }
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenPrepare();
        }
        landscapeHolder.fullButton.setImageResource(R.drawable.ic_exit_fullscreen);
        // On dismiss the inline state is restored: a playing video gets the usual 3000 ms hide, a
        // stopped one is stopped fully with its cover shown, and any other state, such as paused,
        // is started again.
        VideoLandScapeDialogFragment.DismissCallback dismissCallback = new VideoLandScapeDialogFragment.DismissCallback() {
            @Override
            public void onDismiss() {
                textureView.resetVideoMode();
                if (fullscreenListener != null) {
                    fullscreenListener.onFullscreenExit();
                }
                landscapeHolder.fullButton.setImageResource(R.drawable.ic_enter_fullscreen);
                inFullscreen = false;
                if (textureView.isVideoPlaying()) {
                    hideScheduled = true;
                    hideHandler.sendEmptyMessageDelayed(0, 3000);
                } else {
                    if (textureView.isStopped()) {
                        textureView.stopPlayback();
                        ImageView coverView = textureView.getCoverView();
                        if (coverView != null) {
                            coverView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        textureView.startPlayback();
                    }
                }
            }
        };
        // inFullscreen becomes true only when a listener received the request.
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenEnter(landscapeHolder, dismissCallback);
            inFullscreen = true;
        }
    }


    private void showControlsView() {
        if (controlsView != null) {
            controlsView.setVisibility(View.VISIBLE);
            if (fullscreenListener != null) {
                fullscreenListener.onControlsShow();
            }
        }
    }

    /**
     * Uses GONE so the panel takes no layout space; onControlsHide fires only when the panel
     * exists.
     */
    public void hideControls() {
        if (controlsView != null) {
            controlsView.setVisibility(View.GONE);
            if (fullscreenListener != null) {
                fullscreenListener.onControlsHide();
            }
        }
    }

    /**
     * Callers check controlsView == null first, since a ViewStub can be inflated only once. The
     * holder must exist before setFullscreenEnabled, which does nothing without it.
     */
    private void inflateControls() {
        // The thin bar is hidden because the panel now shows progress.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        controlsView = stubView.inflate();
        landscapeHolder = new ProgressViewHolder(controlsView);
        setFullscreenEnabled(fullscreenEnabled);
        landscapeHolder.fullButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while fullscreen is disabled or when UiHelper reports a double
                // click; in fullscreen the button asks the listener to leave.
                if (fullscreenEnabled && !UiHelper.isDoubleClick()) {
                    if (isInFullscreen() && fullscreenListener != null) {
                        fullscreenListener.onFullscreenExit();
                    } else {
                        enterFullscreen();
                    }
                }
            }
        });
        landscapeHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // True only between the start and end of a touch drag, so only user drags rewrite the
            // elapsed label.
            private boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && tracking && landscapeHolder != null) {
                    // With videoDuration 60 at progress 25 the label shows 60*1000*25/100 = 15000.
                    landscapeHolder.leftTimeView.setText(DateTimeUtils.formatDuration(videoDuration * 1000 * progress / 100L));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                // A drag cancels any queued hide so the panel stays while the finger is down.
                if (landscapeHolder != null && landscapeHolder.seekBar.getVisibility() == View.VISIBLE) {
                    hideScheduled = false;
                    hideHandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Treats the bar's progress as a percent of the whole: progress 50 with
                // videoDuration 60 seeks to 30000, and the listener gets the same value.
                long seekTo = seekBar.getProgress() * videoDuration * 1000 / 100L;
                textureView.seekVideoTo(seekTo);
                if (fullscreenListener != null) {
                    fullscreenListener.onSeek(seekTo);
                }
                // The 3000 ms hide is armed again once the seek is done.
                if (landscapeHolder != null && landscapeHolder.seekBar.getVisibility() == View.VISIBLE) {
                    hideScheduled = true;
                    hideHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }
        });
        setupSeekBarTouch(landscapeHolder.seekBar);
        // The new seek bar copies the thin bar so both show the same percent.
        landscapeHolder.seekBar.setProgress(progressBar.getProgress());
        landscapeHolder.leftTimeView.setText(DateTimeUtils.formatDuration(currentPosition));
        landscapeHolder.rightTimeView.setText(DateTimeUtils.formatDuration(videoDuration * 1000));
        if (fullscreenListener != null) {
            fullscreenListener.onControlsShow();
        }
    }

    /**
     * Used by onError and onStop; unlike detachTexture it keeps the listeners registered and
     * leaves visibility alone.
     */
    private void resetProgress() {
        currentPosition = 0;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (landscapeHolder != null) {
            landscapeHolder.seekBar.setProgress(0);
            landscapeHolder.leftTimeView.setText(DateTimeUtils.formatDuration(currentPosition));
        }
    }

    /**
     * Called on each progress tick; the thin bar and the seek bar take the same percent value.
     */
    @Override
    public void onPlayProgress(int percent, int currentPosition) {
        this.currentPosition = currentPosition;
        if (progressBar != null) {
            progressBar.setProgress(percent);
        }
        if (landscapeHolder != null) {
            landscapeHolder.seekBar.setProgress(percent);
            landscapeHolder.leftTimeView.setText(DateTimeUtils.formatDuration(currentPosition));
        }
    }

    public void setStubView(ViewStub stubView) {
        this.stubView = stubView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Full reset when the view leaves this helper: clears progress, hides the thin bar and the
     * panel, unregisters all four listeners and drops queued hides.
     */
    public void detachTexture(MediaPlayerTextureView mPlayer) {
        currentPosition = 0;
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setProgress(0);
        }
        hideControls();
        if (landscapeHolder != null) {
            landscapeHolder.seekBar.setProgress(0);
            landscapeHolder.leftTimeView.setText(DateTimeUtils.formatDuration(0L));
        }
        hideScheduled = false;
        if (mPlayer != null) {
            mPlayer.removePlayProgressListener(MediaControlHelper.this);
            mPlayer.removeStartPlayListener(this);
            mPlayer.removeCompletionListener(progressListener);
            mPlayer.removeVideoPlayerCallback(this);
            attached = false;
        }
        hideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onVideoSizeChanged(MTMediaPlayer2 mtMediaPlayer2, int what, int extra) {

    }

    /**
     * Visibility changes only when it differs from the requested state; before inflation the value
     * is only stored.
     */
    public void setFullscreenEnabled(boolean canFullscreen) {
        this.fullscreenEnabled = canFullscreen;
        if (landscapeHolder != null) {
            if (canFullscreen && landscapeHolder.fullButtonContainer.getVisibility() != View.VISIBLE) {
                landscapeHolder.fullButtonContainer.setVisibility(View.VISIBLE);
            } else if (!canFullscreen && landscapeHolder.fullButtonContainer.getVisibility() == View.VISIBLE) {
                landscapeHolder.fullButtonContainer.setVisibility(View.GONE);
            }
        }
    }

    public boolean isInFullscreen() {
        return inFullscreen;
    }

    /**
     * A player error resets progress like onStop; the method returns true.
     */
    public boolean onError(int what) {
        resetProgress();
        return true;
    }

    @Override
    public void onStart() {
        showControls(false);
    }

    /**
     * Updates the total label at once if the panel exists; otherwise inflateControls uses the
     * stored value.
     */
    public void setDuration(int videoDuration) {
        this.videoDuration = videoDuration;
        if (landscapeHolder != null) {
            landscapeHolder.rightTimeView.setText(DateTimeUtils.formatDuration(this.videoDuration * 1000));
        }
    }

    /**
     * The texture view is always stored, but listeners are added only while attached is false, so
     * a different view is registered only after detachTexture cleared the flag.
     */
    public void attachTexture(MediaPlayerTextureView mPlayView) {
        setTextureView(mPlayView);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (mPlayView != null && !attached) {
            attached = true;
            mPlayView.addVideoPlayerCallback(this);
            mPlayView.addPlayProgressListener(this);
            mPlayView.addStartPlayListener(this);
            mPlayView.addCompletionListener(progressListener);
        }
    }

    /**
     * When playback starts inline the panel is hidden at once and the thin bar shown; in
     * fullscreen nothing changes.
     */
    @Override
    public void onStartPlay(boolean hasAudio) {
        if (!inFullscreen) {
            hideControls();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        resetProgress();
    }

    public void setTextureView(MediaPlayerTextureView mTextureView) {
        this.textureView = mTextureView;
    }

    @Override
    public void onPause() {
        // Pause keeps the panel up with no auto hide, as described at showControls.
        showControls(true);
    }

    /**
     * Inline taps cycle the panel: the first tap inflates it, later taps either show it with a
     * 3000 ms auto hide or hide it at once, and the thin bar is always set opposite to the panel.
     */
    public void toggleOnTap() {
        if (isInFullscreen()) {
            return;
        }
        if (controlsView == null) {
            if (stubView != null) {
                inflateControls();
                hideScheduled = true;
                hideHandler.sendEmptyMessageDelayed(0, 3000);
            }
        } else {
            if (controlsView.getVisibility() == View.GONE) {
                showControlsView();
                hideScheduled = true;
                hideHandler.sendEmptyMessageDelayed(0, 3000);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            } else {
                hideHandler.removeCallbacksAndMessages(null);
                hideScheduled = false;

                hideControls();
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
