/*
 * Supplies object keys from registered beans: gen ignores the file and returns prefix + clientId +
 * uploadKey + id with no separators. For example, "qiniu", "c1", "k" and "9" give "qiniuc1k9".
 */
package com.renvozo.mtuploader;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.util.MtLog;
import com.qiniu.android.storage.KeyGenerator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadIdKeyGenerator implements KeyGenerator {
    /**
     * key -> MtUploadBean
     */
    private Map<String, MtUploadBean> beanMap = new HashMap<>();
    private String prefix;

    public UploadIdKeyGenerator(String prefix) {
        this.prefix = prefix;
    }

    public static String buildBeanKey(MtUploadBean bean) {
        return bean.getClientId() + bean.getUploadKey() + bean.getId();
    }

    public static String buildKeyWithPrefix(String prefix, MtUploadBean bean) {
        return prefix + buildBeanKey(bean);
    }

    /**
     * The key must have been put and not yet removed; otherwise bean is null and building the key
     * throws NullPointerException.
     */
    @Override
    public String gen(String key, File file) {
        MtUploadBean bean = beanMap.get(key);
        String ret = buildKeyWithPrefix(prefix, bean);
        MtLog.debug("UploadIdKeyGenerator", "keyGen :" + ret);
        return ret;
    }

    public void removeBean(String key) {
        beanMap.remove(key);
    }

    public void putBean(String key, MtUploadBean bean) {
        beanMap.put(key, bean);
    }
}
