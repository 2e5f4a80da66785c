package com.renvozo.chaos.report.stats;

import java.net.InetAddress;
import java.util.List;

/**
 * Receives what the cache sees while downloading one video, for its playback report.
 */
public interface ReportSink {

    void abandon();

    void setRange(int start, int end);

    void addTransfer(int tries, long bytes);

    void addErrorCode(int code, String province);

    void setBitrateFileError(String url);

    void recordFirstIp(String ip, String statusCode);

    void recordRequest(String key, List<InetAddress> ips, int offset, String streamId, int httpStatus, long cost);

    void markForbidden();

    void setFirstCode(int lastCode, int firstCode);
}
