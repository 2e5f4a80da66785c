package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtUploadBean;

/**
 * Keeps which uploads are running, waiting or being cancelled.
 */
class UploadController {

    private static final UploadBeanStateManager stateManager = new UploadBeanStateManager();

    /**
     * @return true when a cancel of the bean's upload was asked for
     */
    static boolean isCanceled(MtUploadBean bean) {
        synchronized (stateManager) {
            return stateManager.isCanceling(bean);
        }
    }
}
