/*
 * Drives a lazily inflated progress overlay for an MPVideoView, with a seek bar, elapsed and total
 * time labels and a full-screen button. getView hands out a ViewStub until the first show inflates
 * it, and the inflated container after that. In modes other than 2 the overlay is shown or hidden
 * and hides itself 3 seconds after toggleControls shows it or a seek ends; in mode 2 it stays up
 * and instead fades to half opacity after 2 seconds. Both timers run on one Handler. Seek
 * positions are the bar's percent times duration times 1000, divided by 100.
 */
package com.renvozo.meipaimv.community.feedline.media.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.media.ProgressVisibilityListener;
import com.renvozo.meipaimv.community.feedline.media.VideoProgressTracker;
import com.renvozo.meipaimv.community.feedline.player.core.VideoPlayerTextureView;
import com.renvozo.meipaimv.community.widget.MPVideoView;
import com.renvozo.meipaimv.player.VideoPlayer;
import com.renvozo.meipaimv.util.DateTimeUtils;
import com.renvozo.meipaimv.util.UrlUtils;

/**
 * 媒体播放进度控制
 */
public class MediaProgressController implements View.OnClickListener {
    private static final String TAG = MediaProgressController.class.getSimpleName();
    /**
     * True only while the user drags the seek bar; setProgress then leaves the bar and elapsed
     * label alone so playback updates do not fight the drag.
     */
    private boolean seeking = false;
    private int duration;
    private String playUrl;
    private ProgressVisibilityListener visibilityListener;
    private VideoProgressTracker videoProgress;
    private ConstraintLayout container;
    private ViewStub progressStub;
    private View backgroundView;
    private SeekBar seekBar;
    private TextView leftTimeText;
    private TextView rightTimeText;
    private ImageView fullScreenButton;
    private View fullScreenButtonContainer;
    private final VideoPlayerTextureView textureView;
    private final MPVideoView player;
    /**
     * Last values passed to setProgress, replayed whenever the controls become visible or the
     * full-screen button is updated.
     */
    private int currentProgress, currentSeconds;
    private Context context = BaseApplication.getApplication();

    public MediaProgressController(Context context, @NonNull MPVideoView player) {
        super();
        this.player = player;
        textureView = this.player.getVideoView();
        // The stub needs a parent before inflateControls runs, since a ViewStub cannot inflate
        // without one; getView exposes it so a host can add it.
        progressStub = new ViewStub(context);
        progressStub.setLayoutResource(R.layout.media_progress_hovering);
    }

    private void setControlsVisible(boolean visible) {
        if (container != null) {
            // Hiding uses INVISIBLE, which keeps the container's layout space and measured height.
            container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            updateVideoBottomMargin(visible);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(visible);
            }
        }
        if (backgroundView != null) {
            // The gradient background only applies while visible; resource 0 clears it.
            backgroundView.setBackgroundResource(visible ? R.drawable.bg_media_progress_gradient : 0);
        }
        if (player.progressVisibleListener != null) {
            player.progressVisibleListener.onProgressVisibleChanged(visible);
        }
        if (visible) {
            // Refill the freshly shown widgets with the last reported progress.
            setProgress(currentProgress, currentSeconds);
        }
    }

    private void updateVideoBottomMargin(final boolean visible) {
        if (container != null) {
            if (player.getVideoMode() != 2) {
                final int height = container.getMeasuredHeight();
                // Right after inflation the container may not be measured yet, so a height of 0
                // defers the call until the posted runnable runs, when the measured height is read
                // again.
                if (height == 0) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            player.setPlayState(container.getMeasuredHeight(), visible);
                        }
                    });
                } else {
                    player.setPlayState(height, visible);
                }
            }
        }
    }

    private void setControlsAlpha(boolean opaque) {
        if (container != null) {
            // Half opacity is the faded state; the seek bar is marked selected while faded and
            // unselected while opaque.
            container.setAlpha(opaque ? 1.0f : 0.5f);
            if (context != null && seekBar != null) {
                seekBar.setSelected(!opaque);
            }
        }
    }

    private void updateFullScreenButton(boolean fullScreen) {
        if (videoProgress == null) {
            videoProgress = textureView.getVideoProgress();
        }
        setProgress(currentProgress, currentSeconds);
        if (isControlsShowing()) {
            // The button container is preferred when the layout has one; otherwise the button
            // itself is toggled.
            if (fullScreenButtonContainer != null) {
                fullScreenButtonContainer.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
            } else {
                fullScreenButton.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
            }
        }
        setControlsAlpha(true);
    }

    private void inflateControls() {
        // Inflation happens once; later calls only reattach the seek bar listener.
        if (container == null) {
            container = (ConstraintLayout) progressStub.inflate();
            backgroundView = container.findViewById(R.id.background);
            seekBar = container.findViewById(R.id.seek_bar);
            leftTimeText = container.findViewById(R.id.tv_media_progress_left);
            rightTimeText = container.findViewById(R.id.tv_media_progress_right);
            fullScreenButton = container.findViewById(R.id.enter_full_button);
            fullScreenButtonContainer = container.findViewById(R.id.enter_full_button_container);
            fullScreenButton.setOnClickListener(this);

            if (player.canShowSeekBar()) {
                setFullScreenButtonVisibility(View.VISIBLE);
            }

            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    final ViewParent parent = view.getParent();
                    if (parent != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                // Disallow the touch request for parent scroll on touch of child view
                                parent.requestDisallowInterceptTouchEvent(true);
                                break;
                            // Up or cancel hands interception back to the parent so list scrolling
                            // works again.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    // Returning false lets the SeekBar still handle the event itself.
                    return false;
                }
            });
        }
        seekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the elapsed label as a preview; the player is not touched
            // until the drag ends.
            if (fromUser && seeking) {
                if (leftTimeText != null) {
                    leftTimeText.setText(DateTimeUtils.formatDuration(progress * duration * 1000 / 100));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            cancelHideControls();
            cancelAlphaReset();
            setControlsAlpha(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
            int percent = seekBar.getProgress();
            // Example: a duration of 60 with the bar at 25 gives 25 * 60 * 1000 / 100 = 15000.
            long progress = percent * duration * 1000 / 100;

            if (isControlsShowing()) {
                // Seek right away only when the texture view plays the same URL, ignoring query
                // strings, and its player is initialized; for any other URL the position is stored
                // through VideoPlayer.setPreSeek instead.
                if (!TextUtils.isEmpty(playUrl) && textureView != null
                        && UrlUtils.stripQuery(playUrl).equals(UrlUtils.stripQuery(textureView.getDataSource()))) {
                    if (textureView.isPlayerInitialized()) {
                        player.seekTo(progress);
                        player.setCoverViewVisility(false);
                    }
                } else if (textureView != null) {
                    VideoPlayer.setPreSeek(progress, playUrl);
                }
                MediaProgressController.this.resetAutoHide();
            } else {
                // With the controls hidden the drag is dropped and the bar is reset to the
                // tracker's actual position.
                syncProgress();
            }
        }
    };

    private final Handler handler = new Handler();

    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // In mode 2 this only fades the controls; otherwise it hides them and brings back the
            // player's own progress bar.
            setControlsVisibleMode(View.GONE);
            if (player.getVideoMode() != 2) {
                player.setPlayProgressBarVisible(true);
            }
        }
    };

    private Runnable hideAlphaRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsAlpha(false);
        }
    };

    /**
     * Called after a finished seek: restarts the 3 second hide timer in modes other than 2, or the
     * 2 second fade timer in mode 2.
     */
    private void resetAutoHide() {
        if (player.getVideoMode() != 2) {
            cancelHideControls();
            player.setPlayProgressBarVisible(false);
            scheduleHideControls();
        } else {
            cancelAlphaReset();
            scheduleAlphaReset();
        }
    }

    private void syncProgress() {
        // The tracker is fetched lazily from the texture view and cached; it may still be null, in
        // which case only the total time is refreshed.
        if (videoProgress == null) {
            videoProgress = textureView.getVideoProgress();
        }
        if (seekBar != null && videoProgress != null) {
            seekBar.setProgress(videoProgress.getPercent());
            leftTimeText.setText(DateTimeUtils.formatDuration(videoProgress.getProgress()));
        }
        rightTimeText.setText(DateTimeUtils.formatDuration(duration * 1000));
    }

    private void cancelAlphaReset() {
        handler.removeCallbacks(hideAlphaRunnable);
    }

    private void scheduleAlphaReset() {
        // Controls go opaque now and fade to half opacity 2000 ms later unless cancelled.
        setControlsAlpha(true);
        handler.postDelayed(hideAlphaRunnable, 2 * 1000);
    }

    private void enterFullScreen() {
        // The player switches first, then the button, overlay and fade timer follow; the hide
        // timer is cancelled so the overlay stays up.
        player.enterFullScreen();
        updateFullScreenButton(true);
        if (fullScreenButton != null) {
            fullScreenButton.setImageResource(R.drawable.ic_exit_fullscreen);
        }

        cancelHideControls();
        setControlsVisible(true);
        player.setPlayProgressBarVisible(false);
        scheduleAlphaReset();
    }

    public View getView() {
        // Hosts add whatever this returns; before the first show that is the stub placeholder.
        return container == null ? progressStub : container;
    }

    public void setControlsVisibleMode(int visibility) {
        // Only a VISIBLE request inflates; any other value before inflation does nothing. In mode
        // 2 a VISIBLE request changes nothing and GONE only fades.
        if (container == null && visibility == View.VISIBLE) {
            inflateControls();
        }
        if (container != null) {
            if (player.getVideoMode() == 2) {
                if (visibility == View.GONE) {
                    setControlsAlpha(false);
                }
            } else {
                setControlsVisible(visibility == View.VISIBLE);
            }
        }
    }

    public void setProgress(int percent, int progress) {
        currentProgress = percent;
        currentSeconds = progress;
        if (isControlsShowing()) {
            if (!seeking) {
                seekBar.setProgress(percent);
                leftTimeText.setText(DateTimeUtils.formatDuration(progress));
            }
            rightTimeText.setText(DateTimeUtils.formatDuration(duration * 1000));
        }
    }

    public void setDurationAndUrl(int duration, String playUrl) {
        // A new duration resets the bar and elapsed label and also drops both pending timers; the
        // same duration keeps the current state.
        if (this.duration != duration) {
            resetProgress();
        }
        this.duration = duration;
        this.playUrl = playUrl;
    }

    public void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        if (leftTimeText != null) {
            leftTimeText.setText(DateTimeUtils.formatDuration(0L));
        }
        if (handler != null) {
            // Clears every pending callback on this handler, which covers both the hide and the
            // fade runnables.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setFullScreenButtonVisibility(int visibility) {
        // GONE is always applied; showing requires a mode other than 2 and a player that allows
        // the seek bar.
        if (visibility == View.GONE || (player.getVideoMode() != 2 && player.canShowSeekBar())) {
            if (fullScreenButtonContainer != null) {
                fullScreenButtonContainer.setVisibility(visibility);
            } else if (fullScreenButton != null) {
                fullScreenButton.setVisibility(visibility);
            }
        }
    }

    public void updateProgress() {
        if (textureView != null && isControlsShowing()) {
            if (videoProgress == null) {
                videoProgress = textureView.getVideoProgress();
            }
            int duration = 0;
            if (videoProgress != null) {
                // Negative positions from the tracker are shown as 0.
                duration = Math.max(videoProgress.getProgress(), 0);
                leftTimeText.setText(DateTimeUtils.formatDuration(duration));
                seekBar.setProgress(videoProgress.getPercent());
            }
            rightTimeText.setText(DateTimeUtils.formatDuration(this.duration * 1000));
        }
    }

    public boolean isControlsShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }


    /**
     * Showing inflates if needed, swaps the player's own progress bar for the overlay and starts
     * the 3 second hide timer; hiding restores the full-screen button and the player's bar.
     */
    public void toggleControls() {
        cancelHideControls();
        if (isControlsShowing()) {
            setControlsVisible(false);
            setFullScreenButtonVisibility(View.VISIBLE);
            player.setPlayProgressBarVisible(true);
        } else {
            if (container == null) {
                inflateControls();
            }
            setControlsVisibleMode(View.VISIBLE);
            updateProgress();
            player.setPlayProgressBarVisible(false);
            scheduleHideControls();
        }
    }

    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    public void scheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 3000L);
    }

    public void exitFullScreen() {
        player.exitFullScreen();
        updateFullScreenButton(false);
        if (fullScreenButton != null) {
            fullScreenButton.setImageResource(R.drawable.ic_enter_fullscreen);
        }
        cancelHideControls();
        cancelAlphaReset();
        // While playing, the overlay is hidden at once instead of waiting for a timer; when paused
        // it stays as it is.
        if (player.isPlaying()) {
            hideControlsRunnable.run();
        }
        setFullScreenButtonVisibility(View.VISIBLE);
    }

    public boolean isFullScreenButtonShowing() {
        return fullScreenButton != null && fullScreenButton.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // The same button exits when the player is in mode 2 and enters otherwise.
        if (view.getId() == R.id.enter_full_button) {
            if (player.getVideoMode() == 2) {
                exitFullScreen();
            } else {
                enterFullScreen();
            }
        }
    }
}
