package com.renvozo.mtuploader;

/**
 * Told how the upload with the given id goes.
 */
public interface MtUploadCallback {

    void onUploadStarted(String id);

    /**
     * @param progress percent, 0 to 100
     */
    void onUploadProgressUpdate(String id, int progress);

    /**
     * @param result the storage service's answer, as JSON text
     */
    void onUploadSuccess(String id, String result);

    void onUploadFailed(String id, int errorCode, String message);
}
