package com.renvozo.mtuploader;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.util.MtLog;

import java.io.File;

/**
 * Builds the Qiniu configuration of an upload host.
 */
class QnConfigFactory {

    /**
     * Uploads go to the token item's host; the progress of chunked uploads is recorded under
     * the key generator's names, so an interrupted upload can resume.
     */
    static Configuration createConfig(MtUploadBean bean, MtTokenItem tokenItem, UploadIdKeyGenerator keyGenerator) {
        Configuration.Builder builder = new Configuration.Builder();
        if (tokenItem.getUrl() != null) {
            builder.zone(new FixedZone(new String[]{tokenItem.getUrl()}));
        }
        try {
            File dir = new File(MtUploadService.getContext().getCacheDir(), "mtuploader");
            builder.recorder(new FileRecorder(dir.getAbsolutePath()), keyGenerator);
        } catch (Exception e) {
            MtLog.error("QnConfigFactory", "no recorder: " + e.getMessage());
        }
        return builder.build();
    }

    /**
     * One configuration (and upload manager) serves every token of the same host.
     */
    static String getCacheKey(MtTokenItem tokenItem) {
        return String.valueOf(tokenItem.getUrl());
    }
}
