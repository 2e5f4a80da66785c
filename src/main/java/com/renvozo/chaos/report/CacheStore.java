/*
 * Keeps the reports of the latest 20 playbacks, dropping the oldest past that, and hands out a new
 * listener for each playback that writes every player event except progress to ChaosLogger. The
 * listener's lines carry a tag set by onRecord. save is synchronized, so saves from several
 * threads do not interleave on the list.
 */
package com.renvozo.chaos.report;

import com.renvozo.chaos.report.stats.ReportRecorder;
import com.renvozo.chaos.util.ChaosLogger;

import java.util.LinkedList;

/**
 * Keeps the reports of the latest playbacks and opens the session that logs one playback.
 */
public class CacheStore {

    /**
     * Once 20 reports are kept, the 21st save removes the first one saved, so the list is back to
     * 20.
     */
    private static final int MAX_REPORTS = 20;

    /**
     * Ordered oldest first: add appends at the tail and removeFirst drops the head.
     */
    private final LinkedList<ReportRecorder> reports = new LinkedList<ReportRecorder>();

    public ReportListener createSession() {
        // Each call gives a new Session with its own tag, so two playbacks never share one; the
        // session keeps no link to this store.
        return new Session();
    }

    /**
     * Keeps the report; the oldest is dropped past {@link #MAX_REPORTS}.
     */
    public synchronized void save(ReportRecorder recorder) {
        reports.add(recorder);
        if (reports.size() > MAX_REPORTS) {
            reports.removeFirst();
        }
    }

    /**
     * Logs the events of one playback, tagged with what {@link #onRecord} named.
     */
    private static class Session implements ReportListener {
        /**
         * Stays empty until onRecord, so events logged before it come out as "[] event".
         */
        private String name = "";

        private void log(String event) {
            // Goes through ChaosLogger.log, so nothing is written until that logger is enabled.
            ChaosLogger.log("[" + name + "] " + event);
        }

        @Override
        public void onRecord(String jsonValue, String sessionId) {
            // For example, jsonValue "v1" and sessionId "42" make later lines read "[v1 42]
            // pause"; a second onRecord replaces the tag.
            name = jsonValue + " " + sessionId;
            log("record");
        }

        @Override
        public void onPause() {
            log("pause");
        }

        @Override
        public void onResume() {
            log("resume");
        }

        @Override
        public void onBufferingStart(long videoPlayPosition) {
            log("buffering start at " + videoPlayPosition);
        }

        @Override
        public void onBufferingEnd() {
            log("buffering end");
        }

        @Override
        public void onError(long videoCurPosition, int errorWhat, int errorCode) {
            log("error " + errorWhat + "/" + errorCode + " at " + videoCurPosition);
        }

        @Override
        public void onProgress(long videoCurPosition, long videoTotalDuration) {
        }

        @Override
        public void onCompletion(long videoPlayPosition, long videoTotalDuration) {
            log("completion at " + videoPlayPosition + "/" + videoTotalDuration);
        }

        @Override
        public void onSeek(long curPosition) {
            log("seek to " + curPosition);
        }
    }
}
