/*
 * Collects statistics for one playback session as requests, transfers and errors are reported.
 * Each request that recordRequest keeps appends byte-offset keyed entries for duration, non-206
 * status, stream id and resolved IPs, and adds to a list of hosts with their consecutive visit
 * counts. Transfers add to running totals and are also forwarded to the shared TransferMonitor.
 * Error codes accumulate per province as comma-joined strings. The final result and first-failure
 * code are only overwritten while still unset or non-positive, and hasFailed derives failure from
 * the abandon flag, error codes and transfer count. Fields are unsynchronized except firstIp, and
 * IP entries may arrive later from a DNS callback.
 */
package com.renvozo.chaos.report.stats;

import android.text.TextUtils;
import android.util.Pair;

import com.renvozo.chaos.CacheManager;
import com.renvozo.chaos.monitor.transfer.TransferMonitor;
import com.renvozo.chaos.util.DigestUtils;
import com.renvozo.chaos.util.DnsResolver;
import com.renvozo.chaos.util.UrlUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportRecorder implements ReportSink {
    // 标记播放过程中画质是否切换
    private int bitrateChanged = 0;

    /**
     * Holds at most one entry, added by the first recordFirstIp call; its size doubles as the
     * "first IP already seen" flag.
     */
    private ArrayList<Pair<Integer, String>> startInfos = new ArrayList<>();
    private ArrayList<Pair<Integer, String>> ipLists = new ArrayList<>();
    private ArrayList<Pair<Integer, String>> sourceNames = new ArrayList<>();
    /**
     * Pairs of (byte offset, cost) per recorded request, with cost narrowed from long to int.
     */
    private ArrayList<Pair<Integer, Integer>> durations = new ArrayList<>();
    private ArrayList<Pair<Integer, Integer>> statusCodes = new ArrayList<>();
    // 保存访问的域名以及对应域名访问连续次数
    private ArrayList<Pair<String, Integer>> domainCounts = new ArrayList<>();
    /**
     * Province to comma-joined codes, e.g. adding 500 then 404 for the same province stores
     * "500,404".
     */
    private HashMap<String, String> errorCodes = new HashMap<>();
    private HashMap<String, String> extraInfo = new HashMap<>();

    /**
     * Starts at -2 so that setFirstCode's "< 0" test accepts the first value passed in.
     */
    private int firstCode = -2;     // 记录第一次播放失败时的错误码
    private int statusCode = -1;    // 记录最终的播放结果
    private int totalBytes = 0;     // 总量
    private int totalCount = 0;     // 总次数

    private int startOffset = -1;
    private int endOffset = -1;

    private String sessionId;

    private String clientId = null;

    // 最后错误码
    private int lastHttpStatus = -1;
    // 最后访问的 URL
    private String lastUrl = null;

    // 标记直接取消播放
    private boolean abandoned = false;

    // 第一次播放 IP 地址
    private volatile String firstIp = "";
    // 码率文件错误的情况
    private boolean bitrateFileError = false;

    public ReportRecorder() {
    }

    @Override
    public void abandon() {
        abandoned = true;
    }

    /**
     * Only a positive stored code locks the result: after 0 a later 500 still replaces it, but
     * after 200 a later 500 is ignored.
     */
    public void setStatusCode(int code) {
        // 已记录过结果则不再覆盖
        if (statusCode > 0) {
            return;
        }

        statusCode = code;
    }

    @Override
    public void setRange(int start, int end) {
        startOffset = start;
        endOffset = end;
    }

    @Override
    public void addTransfer(int tries, long bytes) {
        // Both totals grow by whatever is passed, so callers must report each transfer once.
        totalCount += tries;
        totalBytes += bytes;

        TransferMonitor.getInstance().record(tries, bytes);
    }

    @Override
    public void addErrorCode(int code, String province) {
        String codes = errorCodes.get(province);
        // First code for a province has no leading comma; later ones are appended after a comma.
        String key = codes != null ? codes + "," : "";
        errorCodes.put(province, key + code);
    }

    @Override
    public void setBitrateFileError(String url) {
        bitrateFileError = true;
        extraInfo.put("bitrate_file_error", url);
    }

    @Override
    public void recordFirstIp(String ip, String statusCode) {
        // Later calls are ignored, so firstIp keeps the address of the first reported start.
        if (startInfos.size() == 0) {
            firstIp = ip;
            startInfos.add(new Pair<Integer, String>(0, statusCode));
        }
    }

    @Override
    public void recordRequest(final String key, final List<InetAddress> ips, final int offset, final String streamId, final int httpStatus, final long cost) {
        // 如果相同 key 请求连续两次返回相同结果, 则不再上报
        if (TextUtils.isEmpty(lastUrl) || !lastUrl.equals(key)) {
            // 重新取一下域名
            String host = UrlUtils.getUrlHost(key);
            // 跟上一次 URL 不同或首次访问, 直接增加
            if (host != null) {
                domainCounts.add(new Pair<String, Integer>(host, 1));
            }
        } else {
            // 增加当前域名访问连续次数
            if (domainCounts.size() > 0) {
                int idx = domainCounts.size() - 1;
                Pair<String, Integer> pair = domainCounts.get(idx);
                domainCounts.set(idx, new Pair<>(pair.first, pair.second + 1));
            }

            // 跟上次相同的结果则不上报.
            if (httpStatus == lastHttpStatus) {
                return;
            }
        }

        // Client id is computed lazily on the first recorded request and then reused.
        if (clientId == null) {
            clientId = DigestUtils.getClientId(CacheManager.getInstance().getContext());
        }

        durations.add(new Pair<Integer, Integer>(offset, (int) cost));

        // 206 为正常的分段响应, 不记录
        if (httpStatus != 206) {
            statusCodes.add(new Pair<Integer, Integer>(offset, httpStatus));
        }

        // Updated only after the early-return check, so the duplicate test always compares with
        // the last recorded request, not the last seen one.
        lastHttpStatus = httpStatus;
        lastUrl = key;

        // Compares against the stream id of the previous recorded request that had one; a null
        // streamId neither flags a change nor adds an entry.
        if (sourceNames.size() > 0) {
            Pair<Integer, String> pair = sourceNames.get(sourceNames.size() - 1);
            if (streamId != null && !streamId.equals(pair.second)) {
                bitrateChanged = 1;
            }
        }

        if (streamId != null) {
            sourceNames.add(new Pair<Integer, String>(offset, streamId));
        }

        // With no addresses supplied, an entry is added only if the resolver callback delivers a
        // non-null ip, so its place in ipLists depends on when that callback runs.
        if ((ips == null) || ips.size() <= 0) {
            DnsResolver.resolve(key, new DnsResolver.Callback() {
                @Override
                public void onResolved(String ip) {
                    if (ip != null) {
                        ipLists.add(new Pair<Integer, String>(offset, ip));
                    }
                }
            });
        } else { // 已经解析成功, 直接记录
            // Joins each non-null address's host address with commas; 28 characters per address is
            // only an initial capacity.
            StringBuilder ipaddresses = new StringBuilder(ips.size() * 28);
            for (int i = 0; i < ips.size(); i++) {
                InetAddress addr = ips.get(i);

                if (addr != null) {
                    if (i > 0) {
                        ipaddresses.append(",");
                    }
                    ipaddresses.append(addr.getHostAddress());
                }
            }

            ipLists.add(new Pair<Integer, String>(offset, ipaddresses.toString()));
        }
    }

    @Override
    public void markForbidden() {
        // Makes the next same-key request returning 403 count as unchanged, so it is not recorded.
        lastHttpStatus = 403;
    }

    @Override
    public void setFirstCode(int lastCode, int firstCode) {
        // 记录首刷结果
        if (this.firstCode < 0) {
            this.firstCode = firstCode;
        }

        // 记录最后结果
        setStatusCode(lastCode);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getFirstCode() {
        return firstCode;
    }

    /**
     * True when abandoned, when any error code was added, or when no transfer tries were counted;
     * e.g. 3 tries and no errors gives false, 0 tries gives true.
     */
    public boolean hasFailed() {
        return (totalCount <= 0 && errorCodes.size() == 0) ||
                abandoned || errorCodes.size() > 0;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getErrorCodeCount() {
        return errorCodes.size();
    }

    public String getFirstIp() {
        return firstIp;
    }

    public boolean isBitrateFileError() {
        return bitrateFileError;
    }

    public int getLastHttpStatus() {
        return lastHttpStatus;
    }
}
