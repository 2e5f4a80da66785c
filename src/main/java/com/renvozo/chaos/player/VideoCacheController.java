/*
 * Ties one playback to the cache layer: resolveUrl must run first, recording the source in a
 * report session and choosing the url to play, then registering this controller with proxyServer.
 * Download errors set errorOccurred; while the player is paused or buffering, a retry is posted
 * after 3 seconds that calls the delegate's a(). Buffering end or completion cancels it. onError
 * may check the cached file through an InvalidFileInterceptor before reporting. onCompletion saves
 * the stats and releases the url.
 */
package com.renvozo.chaos.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.danikula.videocache.a_2;
import com.danikula.videocache.b_2;
import com.danikula.videocache.g;
import com.renvozo.chaos.CacheManager;
import com.renvozo.chaos.dispatch.CacheConfig;
import com.renvozo.chaos.report.CacheStore;
import com.renvozo.chaos.report.ReportListener;
import com.renvozo.chaos.report.stats.ReportRecorder;
import com.renvozo.chaos.util.ChaosLogger;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class VideoCacheController implements a_2, PlayerListener {

    /**
     * True from pause or buffering start until the next resume or buffering end; with
     * errorOccurred it decides whether a retry is posted.
     */
    private boolean buffering = false;
    /**
     * Set by the download error callback or by onError, and never reset in this class.
     */
    private boolean errorOccurred = false;
    /**
     * Byte length of the played file when the url uses a file scheme; stays -1 otherwise.
     */
    private int fileLength = -1;
    /**
     * Holds the recorder's last HTTP status once an error is known, not a byte count; -1 until
     * then.
     */
    private int downloadedSize = -1;

    private a_2 delegate;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
     * created on a thread that has one.
     */
    private Handler handler = new Handler();
    private CacheConfig config;
    private String playUrl;

    private InvalidFileInterceptor interceptor;
    private g proxyServer;

    private CacheStore cacheStore;
    private ReportListener session;

    /**
     * Reads delegate when it runs, so a completion before the 3-second delay turns it into a
     * no-op.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            a_2 listener = delegate;
            if (listener != null) {
                listener.a();
            }
        }
    };

    public VideoCacheController() {
        initStore();
    }

    /**
     * When proxyServer.b(playUrl) is true, calls proxyServer.b(playUrl, isUpload) once and logs
     * sub-code 0. Otherwise the same call is made with sub-code 1 for a positive first code
     * without failure, and with sub-code 2 for a bitrate file error, so both can fire for one
     * error.
     */
    private void reportDownloadState(ReportRecorder recorder, boolean isUpload) {
        g proxyServer = this.proxyServer;
        if (proxyServer != null) {
            String playUrl = this.playUrl;
            if (proxyServer.b(playUrl)) {
                proxyServer.b(playUrl, isUpload);
                ChaosLogger.logEvent(3, 0, null);
                return;
            }

            if (recorder != null) {
                if (recorder.getFirstCode() > 0 && !recorder.hasFailed()) {
                    proxyServer.b(playUrl, isUpload);
                    ChaosLogger.logEvent(3, 1, null);
                }

                if (recorder.isBitrateFileError()) {
                    proxyServer.b(playUrl, isUpload);
                    ChaosLogger.logEvent(3, 2, null);
                }
            }
        }
    }

    /**
     * Only urls starting with file are measured; any exception leaves fileLength unchanged.
     */
    private void updateFileLength(String playUrl) {
        if (playUrl != null && playUrl.startsWith("file")) {
            try {
                Uri uri = Uri.parse(playUrl);
                File file = new File(uri.getPath());
                fileLength = (int) file.length();
            } catch (Exception e) {
            }
        }
    }

    private void initStore() {
        cacheStore = new CacheStore();
        session = cacheStore.createSession();
    }

    private void checkDownloadError() {
        ChaosLogger.log("checkDownloadError " + errorOccurred + " " + buffering);
        // Both flags must hold, so a download error during normal playback waits for the next
        // buffering start. A second call while one retry is pending posts another.
        if (errorOccurred && buffering) {
            a_2 listener = this.delegate;
            if (listener != null) {
                handler.postDelayed(retryRunnable, 3 * 1000);
            }
        }
    }

    /**
     * The playback callbacks read playUrl, proxyServer and delegate set here. For example, with an
     * empty cache url and original url U, playUrl becomes U and proxyServer.a(U) is returned. With
     * a non-empty cache url C, CacheManager's proxy url for C is returned instead.
     */
    public String resolveUrl(Context context, g proxyServer, VideoSource videoSource) {
        session.onRecord(videoSource.getProxyUrl(), videoSource.getOriginalUrl());

        this.proxyServer = proxyServer;
        String url = videoSource.getCacheUrl();
        boolean isCache = false;
        if (!TextUtils.isEmpty(url)) {
            isCache = true;
        } else {
            url = videoSource.getOriginalUrl();
        }

        CacheManager.getInstance().prepare(context, url);
        CacheConfig config = this.config;
        // Per-url config is applied only if setConfig was called before this.
        if (config != null) {
            CacheManager.getInstance().setConfig(url, config);
        }

        this.delegate = videoSource.getListener();
        a_2 listener = videoSource.getListener();
        if (listener != null) {
            proxyServer.a(this, url);
        }
        playUrl = url;

        String rsultUrl;
        if (isCache) {
            rsultUrl = CacheManager.getInstance().getProxyUrl(context, proxyServer, url);
        } else {
            rsultUrl = proxyServer.a(url);
        }

        // Only a file-scheme result changes fileLength.
        updateFileLength(rsultUrl);
        return rsultUrl;
    }

    /**
     * 下载异常回调
     */
    @Override
    public void a() {
        // Marks the download as failed; checkDownloadError posts a retry only if the player is
        // already paused or buffering.
        errorOccurred = true;
        checkDownloadError();
    }

    @Override
    public void onSeek(long curPosition) {
        session.onSeek(curPosition);
    }

    @Override
    public void onError(long videoCurPosition, int errorWhat, int errorCode) {
        // Stays true unless the interceptor flags the cached file.
        boolean isUpload = true;
        ReportRecorder recorder = null;
        if (!TextUtils.isEmpty(playUrl)) {
            recorder = (ReportRecorder) CacheManager.getInstance().getStats(playUrl);
        }

        //未失败时更新该地址的原始IP
        if (recorder != null && !recorder.hasFailed()) {
            CacheManager.updateOriginalIp(playUrl, recorder.getFirstIp());
        }

        //首次回源全部是错误码，表示断网或者回源失败
        if (recorder != null && recorder.getTotalCount() == 0 && recorder.getErrorCodeCount() > 0) {
            errorOccurred = true;
        }

        if (errorOccurred) {
            if (recorder != null) {
                downloadedSize = recorder.getLastHttpStatus();
            }
        }

        if (errorOccurred) {
            ChaosLogger.log(String.format(Locale.getDefault(), "DownloadError!playUrl=%s,videoCurPosition:%d,errorWhat:%d,errorCode:%d", playUrl, videoCurPosition, errorWhat, errorCode));
        } else {
            ChaosLogger.log(String.format(Locale.getDefault(), "onError!playUrl=%s,videoCurPosition:%d,errorWhat:%d,errorCode:%d", playUrl, videoCurPosition, errorWhat, errorCode));
        }

        InvalidFileInterceptor interceptor = this.interceptor;
        //检查异常的缓存文件
        if (interceptor != null && proxyServer != null) {
            List<Integer> errorCodes = interceptor.getErrorCodes();
            // A match on either the error category or the sub-category triggers the check.
            if (errorCodes != null && !errorCodes.isEmpty() && (errorCodes.contains(errorWhat) || errorCodes.contains(errorCode))) {
                long maxSize = interceptor.getMaxSizeToIntercept();
                if (maxSize > 0) {
                    // Prefers the recorder's total count and falls back to fileLength when that is
                    // 0 or less, measuring it first if unset. With count 0, fileLength 500000 and
                    // maxSize 1000000, the file is checked. With fileLength -1 for a non-file url,
                    // it is skipped.
                    int finalSize = -1;
                    if (recorder != null) {
                        finalSize = recorder.getTotalCount();
                    }

                    if (finalSize <= 0) {
                        if (fileLength <= 0) {
                            updateFileLength(playUrl);
                        }
                        finalSize = fileLength;
                    }


                    ChaosLogger.log(String.format(Locale.getDefault(), "error(801,%d),finalSize=%d,maxSizeToIntercept=%d", errorCode, finalSize, maxSize));
                    // Only files no larger than the given size are checked.
                    if (finalSize > 0 && finalSize <= maxSize) {
                        try {
                            File file = proxyServer.c(playUrl);
                            // An intercepted file is not uploaded with the report.
                            if (interceptor.interceptFile(errorWhat, errorCode, file)) {
                                isUpload = false;
                            }
                        } catch (Throwable e) {
                            ChaosLogger.error("mDeleteVideoInvalidFileIntercept.fileInvalid exception!", e);
                        }
                    }
                }
            }
        }


        // Runs whether or not the file was checked; the session receives the error afterwards.
        reportDownloadState(recorder, isUpload);
        session.onError(videoCurPosition, errorWhat, errorCode);
    }

    @Override
    public void onProgress(long videoCurPosition, long videoTotalDuration) {
        session.onProgress(videoCurPosition, videoTotalDuration);
    }

    @Override
    public void a(b_2 data) {
        a_2 listener = this.delegate;
        if (listener != null) {
            listener.a(data);
        }
    }

    public void setConfig(CacheConfig config) {
        this.config = config;
    }

    @Override
    public void onPause() {
        // A pause counts as buffering, so a download error reported while paused still schedules a
        // retry.
        buffering = true;
        session.onPause();
    }


    @Override
    public void onBufferingStart(long videoPlayPosition) {
        ChaosLogger.log("Buffering Start");
        buffering = true;
        session.onBufferingStart(videoPlayPosition);
        checkDownloadError();
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public boolean hasError() {
        return errorOccurred;
    }

    @Override
    public void onCompletion(long videoPlayPosition, long videoTotalDuration) {
        session.onCompletion(videoPlayPosition, videoTotalDuration);
        // Cancels any pending retry before the url is released.
        handler.removeCallbacks(retryRunnable);
        if (!TextUtils.isEmpty(playUrl)) {
            ReportRecorder recorder = (ReportRecorder) CacheManager.getInstance().getStats(playUrl);
            if (recorder != null) {
                // For local files the byte length is stored through setStatusCode before the
                // recorder is saved.
                if (fileLength > 0) {
                    recorder.setStatusCode(fileLength);
                }
                cacheStore.save(recorder);
            }

            CacheManager.getInstance().release(playUrl);
            CacheManager.getInstance().remove(playUrl);
            g server = proxyServer;
            if (server != null) {
                // Called with the same controller and url that resolveUrl passed to proxyServer.a.
                server.b(this, playUrl);
            }
        }
        // Cleared even when playUrl is empty, so later retries and forwarded a(data) calls are
        // dropped.
        delegate = null;
    }

    @Override
    public void onResume() {
        buffering = false;
        session.onResume();
    }

    @Override
    public void onBufferingEnd() {
        ChaosLogger.log("Buffering End");
        buffering = false;
        session.onBufferingEnd();
        // Removal only matters after an error, since the retry is posted only then.
        if (errorOccurred) {
            handler.removeCallbacks(retryRunnable);
        }
    }
}
