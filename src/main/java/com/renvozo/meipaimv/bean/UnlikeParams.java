/*
 * A plain holder filled through setters for one media. mediaId reads 0 and unlikeParam null until
 * they are set.
 */
package com.renvozo.meipaimv.bean;

/**
 * What the "not interested" action sends for one media.
 */
public class UnlikeParams extends BaseBean {
    private long mediaId;
    private String unlikeParam;
    private boolean unlikedButtonSelected;

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getUnlikeParam() {
        return unlikeParam;
    }

    public void setUnlikeParam(String unlikeParam) {
        this.unlikeParam = unlikeParam;
    }

    public void setUnlikedButtonSelected(boolean unlikedButtonSelected) {
        this.unlikedButtonSelected = unlikedButtonSelected;
    }
}
