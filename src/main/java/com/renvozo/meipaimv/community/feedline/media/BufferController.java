package com.renvozo.meipaimv.community.feedline.media;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.meipaimv.community.feedline.media.callback.BufferingListener;

/**
 * Shows a player's buffering view only when buffering lasts longer than the start offset, so a
 * short stall shows nothing. Runs on the main thread.
 */
public class BufferController {

    /**
     * A host that is asked to update its buffering view once the offset has passed.
     */
    public interface BufferHost {
        BufferingListener getBufferView();

        boolean hasError();

        void updateBufferView();
    }

    /**
     * A host whose buffering view is started here and that stops its animation itself.
     */
    public interface BufferListener {
        BufferingListener getBufferView();

        boolean hasError();

        void stopBufferAnimation();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BufferHost host;
    private final BufferListener listener;
    private long startOffset;
    private boolean pending;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            pending = false;
            if (host != null) {
                host.updateBufferView();
            } else {
                BufferingListener view = listener.getBufferView();
                if (view != null) {
                    view.startBuffering();
                }
            }
        }
    };

    public BufferController(BufferHost host) {
        this.host = host;
        this.listener = null;
    }

    public BufferController(BufferListener listener) {
        this.host = null;
        this.listener = listener;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = Math.max(0, startOffset);
    }

    /**
     * Starts the wait; calls while one is already pending change nothing. A host in error shows
     * no buffering.
     */
    public void showBuffering() {
        boolean error = host != null ? host.hasError() : listener.hasError();
        if (!pending && !error) {
            pending = true;
            handler.postDelayed(showTask, startOffset);
        }
    }

    /**
     * Drops a pending show and stops the buffering view.
     */
    public void hideBuffering() {
        cancel();
        if (listener != null) {
            listener.stopBufferAnimation();
        } else {
            BufferingListener view = host.getBufferView();
            if (view != null) {
                view.stopBuffering();
            }
        }
    }

    /**
     * Drops a pending show and leaves the view as it is.
     */
    public void cancel() {
        pending = false;
        handler.removeCallbacks(showTask);
    }

    public void reset() {
        hideBuffering();
    }

    public void release() {
        hideBuffering();
    }
}
