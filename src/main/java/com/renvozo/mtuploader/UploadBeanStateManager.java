/*
 * Tracks which upload beans are uploading, pending or being canceled, in three maps keyed by the
 * bean itself, so lookups depend on MtUploadBean's equals and hashCode. A bean can sit in more
 * than one map: getBeanState settles that by precedence, and removeBeanByState clears the maps
 * that go with each state. The class does no locking of its own, and the getters hand out the live
 * maps.
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.util.MtLog;

import java.util.HashMap;

/**
 * States: 0 idle, 1 uploading, 2 pending, 3 canceling.
 */
class UploadBeanStateManager {
    private final HashMap<MtUploadBean, MtUploadBean> mUploading = new HashMap<>();
    private final HashMap<MtUploadBean, MtUploadBean> mPendingUpload = new HashMap<>();
    private final HashMap<MtUploadBean, MtUploadBean> mUploadCanceling = new HashMap<>();

    /**
     * Checks pending first, then canceling, then uploading. A bean that was uploading when
     * addCancelBean ran stays in mUploading, and reports 3 rather than 1.
     */
    int getBeanState(MtUploadBean bean) {
        if (mPendingUpload.containsKey(bean)) {
            return 2;
        } else if (mUploadCanceling.containsKey(bean)) {
            return 3;
        } else if (mUploading.containsKey(bean)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the entry from the map named by curState, or null for state 0, an unknown state or
     * an absent bean. States 2 and 3 also clear the other maps, so getBeanState cannot fall back
     * to 1 afterwards.
     */
    MtUploadBean removeBeanByState(MtUploadBean bean, int curState) {
        MtLog.debug("UploadBeanStateManager",
                "removeBeanByState mUploading: " + mUploading.size() +
                        " mUploadCanceling: " + mUploadCanceling.size() +
                        " mPendingUpload: " + mPendingUpload.size());
        MtUploadBean result = null;
        switch (curState) {
            case 0:
                break;
            case 1:
                result = mUploading.remove(bean);
                break;
            case 3:
                mUploading.remove(bean);
                result = mUploadCanceling.remove(bean);
                break;
            case 2:
                mUploadCanceling.remove(bean);
                mUploading.remove(bean);
                result = mPendingUpload.remove(bean);
                break;
        }
        return result;
    }

    HashMap<MtUploadBean, MtUploadBean> getPendingBeans() {
        return mPendingUpload;
    }

    HashMap<MtUploadBean, MtUploadBean> getUploadingBeans() {
        return mUploading;
    }

    /**
     * Pending work is dropped, but an uploading entry is kept until removeBeanByState(bean, 3).
     */
    void addCancelBean(MtUploadBean bean) {
        MtLog.debug("UploadBeanStateManager", "addCancelUploadBean " + bean.getId());
        mPendingUpload.remove(bean);
        mUploadCanceling.put(bean, bean);
    }

    void clearAll() {
        mUploading.clear();
        mUploadCanceling.clear();
        mPendingUpload.clear();
    }

    boolean isPending(MtUploadBean bean) {
        return mPendingUpload.containsKey(bean);
    }

    void addPendingBean(MtUploadBean bean) {
        mPendingUpload.put(bean, bean);
    }

    void addUploadingBean(MtUploadBean bean) {
        mUploading.put(bean, bean);
    }

    boolean isCanceling(MtUploadBean bean) {
        return mUploadCanceling.containsKey(bean);
    }

    MtUploadBean getUploadingBean(MtUploadBean bean) {
        return mUploading.get(bean);
    }

    MtUploadBean removePendingBean(MtUploadBean bean) {
        MtLog.debug("UploadBeanStateManager", "removePendingUploadIgnoreState PendingUpload count " + mPendingUpload.size());
        return mPendingUpload.remove(bean);
    }
}
