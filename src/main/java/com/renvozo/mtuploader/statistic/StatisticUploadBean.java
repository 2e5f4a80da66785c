/*
 * Mutable record of one upload's statistics, filled through setters and read back by
 * StatisticUploadUtil.toJson. QnUploadManager appends answering hosts to the domains list.
 * Progress is stored in bytes and error codes as a list.
 */
package com.renvozo.mtuploader.statistic;

import java.util.LinkedList;
import java.util.List;

public class StatisticUploadBean {
    private long fileSize;
    private int chunkSize;
    private int mode;
    private int result;
    private String tokenApp;
    private List<String> domains = new LinkedList<>();
    private long startTime;
    private long endTime;
    private long uploadTime;
    private long tokenStartTime;
    private long tokenEndTime;
    private long progress;
    private String fileType = "";
    private List<String> errorCodes = new LinkedList<>();

    public StatisticUploadBean() {

    }

    public long getFileSize() {
        return fileSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void addDomain(String domain) {
        domains.add(domain);
    }

    public int getMode() {
        return mode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTokenApp(String tokenApp) {
        this.tokenApp = tokenApp;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Converts a percent into bytes of fileSize at call time, so fileSize has to be set first. For
     * example, fileSize 2000 and progress 50 give 2000*50/100.0f = 1000. Zero or negative input
     * gives 0, and values above 100 are not capped.
     */
    public void setProgress(int progress) {
        if (progress <= 0) {
            this.progress = 0;
        } else {
            this.progress = (long) (fileSize * progress / 100.0f);
        }
    }

    public void setTokenStartTime(long startTime) {
        this.tokenStartTime = startTime;
    }

    /**
     * Each error also stamps endTime with the current time, so endTime holds the time of the last
     * error unless setEndTime is called afterwards.
     */
    public void addErrorCode(String err) {
        errorCodes.add(err);
        setEndTime(System.currentTimeMillis());
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTokenEndTime(long endTime) {
        this.tokenEndTime = endTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns the list itself; QnUploadManager reads its last entry to skip a repeated host.
     */
    public List<String> getDomains() {
        return domains;
    }

    public String getTokenApp() {
        return tokenApp;
    }

    public long getTokenStartTime() {
        return tokenStartTime;
    }

    public long getTokenEndTime() {
        return tokenEndTime;
    }

    public long getProgress() {
        return progress;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * Joins the codes with commas and drops the trailing one: ["-1003", "-2"] gives "-1003,-2",
     * and no codes give an empty string.
     */
    public String getErrorCodes() {
        StringBuilder builder = new StringBuilder();
        for (String err : errorCodes) {
            builder.append(err);
            builder.append(',');
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }
}
