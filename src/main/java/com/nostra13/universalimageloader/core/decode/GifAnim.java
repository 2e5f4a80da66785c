/*
 * Plays an animated GIF on a view by decoding frames on a worker pool and drawing them on the main
 * thread. start posts a delayed SCHEDULE message, and its handler submits mDecodeFrameTask. That
 * task decodes one frame, posts REFRESH to draw it, then posts the next SCHEDULE after the frame
 * delay. stop cancels pending messages and the decode future. destroy also drops the cache key,
 * clears the decoder and untags the view. reload re-reads the bytes on the executor and then posts
 * RE_START; decoder access is guarded by mGifDecoderLocker.
 */
package com.nostra13.universalimageloader.core.decode;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.View;

import com.example.meitu.imageloaderlib.R;
import com.nostra13.universalimageloader.core.BytesLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.BaseBitmapDrawable;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.UIUtils;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.Future;

/**
 * 展示GIF图
 *
 */
public class GifAnim {

    public final GifDecoder mGifDecoder;//用于解码GIF图片

    public final ImageAware mImageAware;//用于展示GIF图

    /**
     * Key under which ImageLoader caches this animation; it is also checked on every frame to see
     * whether the animation is still registered.
     */
    private final Integer mViewHashCode; //View的哈希值

    private Bitmap mBitmap; //当前帧

    // 标记是否正在播放或者播放结束
    private boolean mPlayState = false;

    //Gif是否已暂停
    private boolean mPauseFlag = false;

    //Gif是否已终止
    private boolean mStopFlag = false;

    // 是否已销毁
    private boolean mDestroyFlag = false;


    private boolean mIsAutoPlay;//gif图是否自动播放

    /**
     * Set only by the SCHEDULE handler and cancelled with interrupt by stopDecodeFrameFuture.
     */
    private Future mScheduledFuture;//解码某一帧的任务
    private Future mDataReloadFuture;//数据重载任务
    private final Object mDataReloadFutureLocker = new Object();
    private final Object mGifDecoderLocker = new Object();
    /**
     * Milliseconds to wait before the next decode, taken from the decoder and then shortened by
     * the time the last decode took.
     */
    private int mDelayTime = 0;//解码下一帧所需等候时间

    private final String mUri;//当前GIF图的路径

    /**
     * Tells RE_START whether to resume playback after a reload; stop() clears it while stop(false)
     * keeps it.
     */
    private boolean mIsPlayingByUser; //用户是否已经开启GIF图播放
    private final DisplayImageOptions mOptions;

    private int mScale; //GIF图缩放比例

    private GifTaskExecutor mGifTaskExecutor;

    public GifAnim(GifDecoder gifDecoder,
                   ImageAware imageAware,
                   String uri,
                   DisplayImageOptions options,
                   int scale, // 大图的降采样比例
                   boolean isAutoPlay, // gif是否自动播放
                   @Nullable Bitmap bitmap,
                   @NonNull GifTaskExecutor gifTaskExecutor) { //播放GIF图片的动画线程池

        this.mGifDecoder = gifDecoder;
        this.mImageAware = imageAware;
        this.mGifTaskExecutor = gifTaskExecutor;
        Integer code = null;
        if (imageAware != null) {
            View targetView = imageAware.getWrappedView();
            if(targetView != null) {
                code = targetView.hashCode();
            }
        }
        // With no wrapped view, the instance's own hashCode serves as the key.
        mViewHashCode = code != null ? code : hashCode(); //当前ImageView的哈希值

        // 如果是有效的GIF，尝试取得第一帧
        if (isGif()){
            // 前进到第一帧
            gifDecoder.advance();
            // A still-usable caller frame is kept instead of decoding the first frame again; the
            // decoder has been advanced either way.
            if (bitmap != null && !bitmap.isRecycled()) {
                this.mBitmap = bitmap;
            } else {
                // 如果是gif类型的话，拿到的就是第一帧
                this.mBitmap = gifDecoder.getNextFrame();
            }
        }

        this.mUri = uri; //记录GIF地址
        this.mOptions = options;
        this.mIsAutoPlay = isAutoPlay;
        this.mIsPlayingByUser = isAutoPlay;
        this.mScale = scale;
        bindToView();
    }

    // 绑定到对应的View上
    private void bindToView() {
        // Tagging lets the animation be found from its view; destroySelf clears the same tag.
        if(mImageAware != null) {
            View targetView = mImageAware.getWrappedView();
            if (targetView != null) {
                targetView.setTag(R.id.iml_gif_anim_view_tag, GifAnim.this);
            }
        }
    }

    /**
     * 解码剩余的GIF动画
     */
    private final Runnable mDecodeFrameTask = new Runnable() {
        @Override
        @WorkerThread
        public void run() {
            // Decode time is measured so it can be subtracted from the frame delay.
            long decodeStartTime = System.currentTimeMillis();
            // A false result means the animation was destroyed or became invalid, so pending
            // refreshes and the decode future are cancelled and the chain ends.
            if (decodeNextFrame() && !mStopFlag) {//已经解码完成
                int compensationInterval = (int) (System.currentTimeMillis() - decodeStartTime);
                // Example: a 100 ms frame delay with a 30 ms decode waits 70 ms, while a 95 ms
                // decode gives max(16, 5) = 16 ms.
                mDelayTime = Math.max(MIN_INTERVAL_TIME, mDelayTime - compensationInterval);
                postRefreshView();
                postNextFrameDecode();
            } else {
                stopRefreshView();
                stopDecodeFrameFuture();
            }
        }
    };

    /**
     * Reads the first six bytes as chars and checks they start with GIF, ignoring case; an array
     * must be longer than six bytes, so exactly six fails.
     */
    private boolean isGif(byte[] gifData) {
        boolean isGif = false;
        if (gifData != null && gifData.length > GIF_HEAD_SIZE) {
            StringBuilder sbStr = new StringBuilder();
            for (int i = 0; i < GIF_HEAD_SIZE; i++) {
                sbStr.append((char)(gifData[i] & 0x000000FF));
            }
            if (sbStr.toString().toUpperCase().startsWith(GIF_FLAG)){
                isGif = true;
            }
        }
        return isGif;
    }

    /**
     * Returns true while paused without advancing, so the schedule loop keeps running and a later
     * refresh can unpause it.
     */
    private boolean decodeNextFrame() {
        if(mDestroyFlag) {
            return false;
        }
        if (mImageAware == null) {
            return false;
        }
        /*
         * 如果View没有销毁，则更新帧，否则，清除所有参数，释放资源。
         *
         * view已经被回收
         */
        if(mImageAware.isCollected() || ImageLoader.getInstance().getGifAnimByKey(mViewHashCode) == null) {
            // The view was collected or ImageLoader no longer holds this animation under its key,
            // so it tears itself down.
            destroy();
            return false;
        }

        final View targetView = mImageAware.getWrappedView();
        if (null != targetView && null != targetView.getContext() && targetView.getContext() instanceof Activity) {
            final Activity context = (Activity) targetView.getContext();
            // isDestroyed exists only from API 17; below that, and for a live activity above it,
            // isFinishing decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()) {
                destroy();
                return false;
            } else if (context.isFinishing()) {
                destroy();
                return false;
            }
        }

        if (!isGif()){
            destroy();
            return false;
        }
        final GifDecoder decoder = mGifDecoder;
        if (decoder == null) {
            destroy();
            return false;
        }

        // Delay is read before the frame so it belongs to the frame being shown, and advance then
        // moves to the next one.
        synchronized (mGifDecoderLocker) {
            if(!mPauseFlag) {
                mDelayTime = decoder.getNextDelay();
                mBitmap = decoder.getNextFrame();
                decoder.advance();
            }
        }
        return true;
    }

    /**
     * 尝试开始播放
     */
    @UiThread
    private synchronized void tryStart(boolean isStart) {
        // Always refreshes mDelayTime and re-reads the frame if mBitmap is missing or recycled.
        // Only with isStart does it reset the flags and schedule a decode, and a delay of zero or
        // less destroys instead.
        synchronized (mGifDecoderLocker) {
            if (isGif()) {
                final GifDecoder decoder = mGifDecoder;
                Bitmap combineBitmap = mBitmap;
                mDelayTime = decoder.getNextDelay();
                if (combineBitmap == null || combineBitmap.isRecycled()) {
                    // Bitmap不可用时重新取得当前帧
                    combineBitmap = decoder.getNextFrame();
                    mBitmap = combineBitmap;
                }

                if (isStart) {
                    mPlayState = true;
                    mPauseFlag = false;
                    mStopFlag = false;

                    if (mDelayTime > 0) {
                        postNextFrameDecode();
                    } else {
                        destroy();
                    }
                }
            }
        }
    }

    /**
     * 刷新View
     */
    private void postRefreshView() {
        // Drawing must happen on the main looper, so the decode thread only posts a message.
        mHandler.sendEmptyMessage(FLAG_MSG_REFRESH);
    }

    /**
     * 取消待执行的View刷新
     */
    private void stopRefreshView() {
        mHandler.removeMessages(FLAG_MSG_REFRESH);
    }

    /**
     * 终止重载数据的任务
     */
    private void stopDataLoad() {
        // Drops any queued RE_START first, then cancels the reload future under its lock; the lock
        // also makes this wait while a reload is still reading data.
        mHandler.removeMessages(FLAG_MSG_RE_START);
        synchronized (mDataReloadFutureLocker) {
            Future dataReloadFuture = mDataReloadFuture;
            mDataReloadFuture = null;
            if (dataReloadFuture != null && !dataReloadFuture.isCancelled()) {
                dataReloadFuture.cancel(true);
            }
        }
    }

    /**
     * Order matters: stop reloads and decoding, mark destroyed so decodeNextFrame bails out, clear
     * the decoder, then untag the view.
     */
    private synchronized void destroySelf() {
        stopDataLoad();
        // 尝试把状态设置为false
        stop(false);
        mDestroyFlag = true;
        Bitmap bitmap = mBitmap;
        if(bitmap != null && !bitmap.isRecycled()) {
        }

        final GifDecoder decoder = mGifDecoder;
        if(decoder != null) {
            synchronized (mGifDecoderLocker) {
                // Clearing under the decoder lock keeps it from racing a frame decode on the
                // worker thread.
                decoder.clear();
            }
        }

        if(mImageAware != null) {
            View targetView = mImageAware.getWrappedView();
            if (targetView != null) {
                targetView.setTag(R.id.iml_gif_anim_view_tag, null);
            }
        }
    }

    /**
    * 终止解码下一帧的线程
    * */
    private synchronized void stopDecodeFrameFuture() {
        // Removes a queued SCHEDULE and interrupts a running decode, so no further frame follows.
        mHandler.removeMessages(FLAG_MSG_SCHEDULE);
        Future scheduledFuture = mScheduledFuture;
        mScheduledFuture = null;
        if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * 从本地重新加载GIF图
     */
    @WorkerThread
    private void loadGifFromLocal() {
        // Runs on the executor: reads the bytes through BytesLoader, gives up silently if they
        // lack the GIF header, then parses the header and feeds the decoder.
        final GifDecoder decoder = mGifDecoder;
        if(decoder == null) {
            return;
        }
        byte[] mGifData = new BytesLoader().loadGifBytesLocal(ImageLoader.getInstance().getConfiguration(), mUri, mOptions);
        if (!isGif(mGifData)) {
            return;
        }

        GifHeaderParser parser = new GifHeaderParser();
        com.nostra13.universalimageloader.core.decode.GifHeader gifHeader = parser.setData(mGifData).parseHeader();

        // Reset, new data and the first advance happen under one lock, so decodeNextFrame never
        // sees a half-reset decoder.
        synchronized (mGifDecoderLocker) {
            decoder.resetFrameIndex();
            decoder.setData(gifHeader, ByteBuffer.wrap(mGifData), mScale);
            // 前进到第一帧
            decoder.advance();
        }
    }

    /**
     * 去执行下一帧解码
     */
    private synchronized void postNextFrameDecode() {
        // Cancelling first keeps a single decode chain alive, even if start and the frame loop
        // both schedule.
        stopDecodeFrameFuture();
        mHandler.sendEmptyMessageDelayed(FLAG_MSG_SCHEDULE, mDelayTime);
    }

    /**
     * Bound to the main looper so REFRESH and RE_START touch the view on the UI thread, while
     * SCHEDULE only hands work to the pool.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_MSG_SCHEDULE:
                    mScheduledFuture = mGifTaskExecutor.submitGifTask(mDecodeFrameTask);
                    break;
                case FLAG_MSG_REFRESH:
                    // Fails only when the decoder or image holder is null, in which case playback
                    // stops but the user intent is kept.
                    if(!tryRefreshDisplay()) {
                        stop(false);
                    }
                    break;
                case FLAG_MSG_RE_START:
                    tryStart(mIsPlayingByUser);
                    break;
            }
        }
    };

    /**
     * 刷新View
     */
    private boolean tryRefreshDisplay() {
        // Draws the current frame unless paused, and pauses when the view is no longer shown. A
        // paused animation whose view becomes shown again, and is neither stopped nor destroyed,
        // is unpaused for the next tick.
        if(mGifDecoder != null && mImageAware != null) {
            ImageAware targetView = mImageAware;
            View view = targetView.getWrappedView();
            Bitmap combineBitmap = mBitmap;
            DisplayImageOptions options = mOptions;
            if(!mPauseFlag && combineBitmap != null && !combineBitmap.isRecycled()) {
                // Uses the configured displayer when options, view and resources allow; otherwise
                // it sets the raw bitmap.
                if (options != null && options.getDisplayer() != null && !targetView.isCollected() && view != null && view.getResources() != null) {
                    BaseBitmapDrawable baseBitmapDrawable = UIUtils.transformDrawable(view.getResources(), combineBitmap);
                    options.getDisplayer().display(baseBitmapDrawable, targetView, LoadedFrom.MEMORY_CACHE);
                } else {
                    targetView.setImageBitmap(combineBitmap);
                }
                if(view != null && !view.isShown()) {
                    mPauseFlag = true;
                }
            } else if(view != null && view.isShown() && !mStopFlag && !mDestroyFlag) {
                mPauseFlag = false;
            }
            return true;
        }
        return false;
    }

    //获取当前图
    public Bitmap getCurrentFrame() {
        return mBitmap;
    }

    /**
     * 当前View开启执行下一帧解码
     */
    @UiThread
    public void start() {
        // Repeated calls while already playing do nothing.
        if (!mPlayState) {
            mIsPlayingByUser = true;
            tryStart(true);
        }
    }

    /**
     * 终止播放GIF
     */

    public void stop() {
        stop(true);
    }

    /**
     * Only a valid GIF has its flags changed; needDestroy false keeps mIsPlayingByUser so a reload
     * can resume playback.
     */
    public synchronized void stop(boolean needDestroy) {
        stopDecodeFrameFuture();
        stopRefreshView();
        if(isGif()) {
            mPauseFlag = true;
            mStopFlag = true;
            if(needDestroy) {
                mIsPlayingByUser = false;
            }
            mPlayState = false;
        }

    }


    /**
     * 从本地重新启动GIF的播放，并时向GIF绑定的View线上刷新的新的一帧
     */
    @UiThread
    public void reload() {
        // Shows the current frame at once, cancels loading and decoding, rebinds the tag, and
        // reloads the data in the background.
        final DisplayImageOptions options = mOptions;
        final ImageAware targetView = mImageAware;
        final View view = targetView.getWrappedView();
        Bitmap combineBitmap = mBitmap;
        if (options != null && options.getDisplayer() != null && !targetView.isCollected() && view != null && view.getResources() != null) {
            BaseBitmapDrawable baseBitmapDrawable = UIUtils.transformDrawable(view.getResources(), combineBitmap);
            options.getDisplayer().display(baseBitmapDrawable, targetView, LoadedFrom.MEMORY_CACHE);
        } else {
            targetView.setImageBitmap(combineBitmap);
        }

        stopDataLoad();
        stopDecodeFrameFuture();
        bindToView();

        mDataReloadFuture = mGifTaskExecutor.submitGifTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the lock while loading makes stopDataLoad wait for the read to
                    // finish.
                    synchronized (mDataReloadFutureLocker) {
                        loadGifFromLocal();
                    }
                    if(isGif()) {
                        mHandler.sendEmptyMessage(FLAG_MSG_RE_START);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // Clearing the reference tells stopDataLoad there is nothing left to cancel.
                    synchronized (mDataReloadFutureLocker) {
                      mDataReloadFuture = null;
                    }
                }
            }
        });
    }

    /**
     * 从迭代器中移除并销毁
     */
    public synchronized void destroy(Iterator iterator) {
        // For callers already walking the cache: removing through the iterator avoids a
        // removeGifAnimCache call during iteration.
        if (iterator != null) {
            iterator.remove();
        }
        destroySelf();
    }

    /**
     * 从缓存中移除并销毁
     */
    public synchronized void destroy() {
        ImageLoader.getInstance().removeGifAnimCache(mViewHashCode);
        destroySelf();
    }

    public boolean getIsAutoPlay() {
        return mIsAutoPlay;
    }

    /**
     * 判断当前Gif动画是否正在播放
     */
    public boolean isPlaying() {
        return mPlayState;
    }


    public boolean isGif() {
        synchronized (mGifDecoderLocker) {
            // Valid only with a decoder, a parsed header and at least one frame; a cleared decoder
            // fails this check.
            return null != mGifDecoder && null != mGifDecoder.header && mGifDecoder.getFrameCount() > 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    // android.app.Fragment
    public boolean isAttachFragment(Fragment fragment) {
        // A stored fragment hash of zero means the options are tied to no fragment.
        if (null == mOptions  || mOptions.getFragmentHashcode() == 0) {
            return false;
        }
        return null != fragment && mOptions.getFragmentHashcode() == fragment.hashCode();
    }

    // android.support.v4.app.Fragment
    public boolean isAttachFragment(android.support.v4.app.Fragment fragment) {
        if (null == mOptions || mOptions.getFragmentHashcode() == 0) {
            return false;
        }
        return null != fragment && mOptions.getFragmentHashcode() == fragment.hashCode();
    }

    private static final String GIF_FLAG = "GIF";
    private static final int GIF_HEAD_SIZE = 6;
    /**
     * Floor in milliseconds on the wait between frames after decode time is subtracted.
     */
    private static final int MIN_INTERVAL_TIME = 16;
    /**
     * What codes for mHandler: schedule a decode, draw the current frame, restart after a reload.
     */
    private static final int FLAG_MSG_SCHEDULE = 1;
    private static final int FLAG_MSG_REFRESH = 2;
    private static final int FLAG_MSG_RE_START = 3;
}
