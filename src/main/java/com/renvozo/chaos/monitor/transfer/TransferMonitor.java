package com.renvozo.chaos.monitor.transfer;

/**
 * Totals of all video downloads of this process: requests tried and bytes received.
 */
public class TransferMonitor {

    private static final TransferMonitor instance = new TransferMonitor();

    private long totalTries;
    private long totalBytes;

    public static TransferMonitor getInstance() {
        return instance;
    }

    public synchronized void record(int tries, long bytes) {
        totalTries += tries;
        totalBytes += bytes;
    }
}
