package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtUploadBean;

/**
 * Uploads files to one storage service.
 */
public interface IUploadManager {

    com.qiniu.android.storage.Configuration getEngine();

    /**
     * Starts uploading the bean's file under key; progress and result go to the bean's callback.
     */
    void upload(MtUploadBean bean, String key, String token);
}
