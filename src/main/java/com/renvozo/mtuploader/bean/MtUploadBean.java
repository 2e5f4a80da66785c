/*
 * Holds one upload request in final fields set by the constructor, with plain getters. No value is
 * checked, so nulls pass through unchanged. Each bean also builds its own StatisticUploadBean
 * once, and getStatisticUploadBean returns that same instance on every call.
 */
package com.renvozo.mtuploader.bean;

import com.renvozo.mtuploader.MtUploadCallback;
import com.renvozo.mtuploader.statistic.StatisticUploadBean;

/**
 * One file to upload: whose it is, which upload slot (uploadKey) it goes to, and who is told.
 */
public class MtUploadBean {

    private final String id;
    private final String clientId;
    private final String uploadKey;
    private final String uid;
    private final String file;
    private final MtUploadCallback callback;
    /**
     * Created with the bean rather than passed in, so no two beans share one statistics object.
     */
    private final StatisticUploadBean statisticUploadBean = new StatisticUploadBean();

    public MtUploadBean(String id, String clientId, String uploadKey, String uid, String file,
                        MtUploadCallback callback) {
        this.id = id;
        this.clientId = clientId;
        this.uploadKey = uploadKey;
        this.uid = uid;
        this.file = file;
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public String getUid() {
        return uid;
    }

    /**
     * @return path of the local file
     */
    public String getFile() {
        return file;
    }

    public MtUploadCallback getCallback() {
        return callback;
    }

    public StatisticUploadBean getStatisticUploadBean() {
        return statisticUploadBean;
    }
}
