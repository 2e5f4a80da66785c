package com.nostra13.universalimageloader.network.analysis;

/**
 * One start or end event of a request, matched by uri and thread.
 */
public class BaseAnalysisEntity {
    public String analysisName;
    public String uri;
    public long threadId;
    public long startTime;
    public long endTime;
}
