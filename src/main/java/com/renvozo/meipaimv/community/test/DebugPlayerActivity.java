/*
 * Plays the URL from the EXTRA_URL intent extra in a MediaPlayerSurfaceView, with a seek bar, a
 * play/pause button and two time labels. resolvePlayType picks the player type from the URL's
 * scheme and extension, both at creation and when a stopped player is started again. The seeking
 * flag, set only while the user drags the bar, decides what updates the bar and the current-time
 * label: the drag handlers while it is set, and the player's progress callback otherwise. Any
 * player error shows a toast and closes the screen.
 */
package com.renvozo.meipaimv.community.test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.player.MediaPlayerSurfaceView;
import com.renvozo.meipaimv.player.PLVideoType;
import com.renvozo.meipaimv.player.StartPlayListener;
import com.renvozo.meipaimv.util.DateTimeUtils;
import com.renvozo.mtplayer.MTMediaPlayer2;

public class DebugPlayerActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,MediaPlayerSurfaceView.PlayProgressListener,StartPlayListener,MTMediaPlayer2.OnErrorListener {

    private String url;
    private MediaPlayerSurfaceView mediaPlayer;
    private ImageView playButton;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar progressBar;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch.
     */
    private boolean seeking = false;

    private PLVideoType resolvePlayType(String url) {
        PLVideoType type;
        //通过url判断播放类型type
        String urlLowerCase = url.toLowerCase();
        if (urlLowerCase.startsWith("rtmp")) {
            type = PLVideoType.LIVE;//直播
        } else if (urlLowerCase.startsWith("http")) {
            if (urlLowerCase.contains(".m3u8")) {
                type = PLVideoType.PLAYBACK;
            } else if(urlLowerCase.contains(".flv")) {
                type = PLVideoType.LIVE;//直播
            }else{
                type = PLVideoType.PROXY;//视频缓存代理
            }
        } else {
            type = PLVideoType.PROXY;//视频缓存代理
        }
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_player);
        url = getIntent().getStringExtra("EXTRA_URL");
        // Without a URL nothing can play, and the return stops the view setup below from running
        // after finish.
        if(TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        mediaPlayer = (MediaPlayerSurfaceView) findViewById(R.id.debug_player);

        progressBar = (SeekBar) findViewById(R.id.bar_media_progress_2);
        progressBar.setOnSeekBarChangeListener(this);

        playButton = (ImageView) findViewById(R.id.btn_media_progress_play);
        playButton.setOnClickListener(this);

        currentTimeView = (TextView) findViewById(R.id.tv_media_progress_full_state_1);
        durationView = (TextView) findViewById(R.id.tv_media_progress_full_state_2);


        mediaPlayer.setOnStartPlayListener(this);
        mediaPlayer.setOnPlayProgressListener(this);

        mediaPlayer.setOnErrorListener(this);

        mediaPlayer.setVideoLayout(1);
        mediaPlayer.setIsNeedLoopingFlag(false);
        mediaPlayer.setDataSource(url, resolvePlayType(url));
        // Passing true shows the pause drawable, which marks the player as playing.
        updatePlayIcon(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is null when onCreate returned early because the URL was missing.
        if(mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    public void updatePlayIcon(boolean play) {
        playButton.setImageResource(play ? R.drawable.live_media_pause : R.drawable.live_media_play);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label, and only the text moves; the actual seek waits for
        // onStopTrackingTouch.
        if (currentTimeView != null && seeking) {
            if (fromUser) {
                long duration = mediaPlayer.getDuration();
                long newPosition = duration * seekBar.getProgress() / 100;
                currentTimeView.setText(DateTimeUtils.formatDuration(newPosition));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            long duration = mediaPlayer.getDuration();
            // Treats the bar's progress as a percent of the duration. Multiplying first keeps
            // precision: duration 200000 and progress 25 give 5000000 / 100 = 50000, whereas 25 /
            // 100 alone would be 0 in integer math.
            long newPosition = duration * seekBar.getProgress() / 100;
            mediaPlayer.seekTo(newPosition);
        }
        // Cleared after the seek so that onPlayProgress drives the bar again.
        seeking = false;
    }

    @Override
    public void onClick(View v) {
        // Handles three states: a stopped player is loaded again from the URL, a playing one is
        // paused, and any other is resumed.
        if(mediaPlayer.isStopped()) {
            mediaPlayer.setDataSource(url, resolvePlayType(url));
            updatePlayIcon(true);
        } else if(mediaPlayer.isPlaying()) {
            // The icon changes only when pause reports success.
            if(mediaPlayer.pause()) {
                updatePlayIcon(false);
            }
        } else {
            mediaPlayer.resume();
            updatePlayIcon(true);
        }
    }

    @Override
    public void onPlayProgress(int prePosition, int progress) {
        // Skips updates while the user drags, so playback does not pull the thumb away from the
        // finger. The first argument sets the bar and the second is formatted as the current time.
        if (!seeking) {
            if (progressBar != null) {
                progressBar.setProgress(prePosition);
            }

            if (currentTimeView != null) {
                currentTimeView.setText(DateTimeUtils.formatDuration(progress));
            }
        }
    }



    @Override
    public void onStartPlay(boolean playing) {
        // Fills both time labels once playback starts; the playing argument is not used.
        long duration = mediaPlayer.getDuration();
        long position = mediaPlayer.getCurrentPosition();
        if (currentTimeView != null) {
            currentTimeView.setText(DateTimeUtils.formatDuration(position));
        }
        if (durationView != null) {
            durationView.setText(DateTimeUtils.formatDuration(duration));
        }
    }

    @Override
    public boolean onError(MTMediaPlayer2 mp, int what, int extra) {
        // runOnUiThread makes the toast and finish run on the main thread, whichever thread
        // reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DebugPlayerActivity.this, "播放失败!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        return false;
    }
}
