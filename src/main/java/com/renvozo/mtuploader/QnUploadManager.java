/*
 * Wraps the Qiniu UploadManager: getInstance builds or reuses one manager per token cache key, and
 * upload hands a local file to the SDK while relaying start, progress and completion to the bean's
 * MtUploadCallback. Each manager owns an UploadIdKeyGenerator that is also given to its
 * Configuration. upload registers the bean under its key before put, and the completion handler
 * removes it. After construction the SDK's OkHttpClient is replaced, by reflection, with a copy
 * that sets User-Agent to the userAgent field.
 */
package com.renvozo.mtuploader;

import android.text.TextUtils;

import com.renvozo.mtuploader.bean.MtTokenItem;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.statistic.StatisticUploadBean;
import com.renvozo.mtuploader.util.DeviceInfo;
import com.renvozo.mtuploader.util.MtLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class QnUploadManager implements IUploadManager {
    protected com.qiniu.android.storage.Configuration engine;
    protected volatile com.qiniu.android.storage.UploadManager uploadManager;
    /**
     * Weak values let an unused manager be collected; its key then holds a cleared reference until
     * getInstance builds a replacement. The map is read and written only under the class lock.
     */
    private static final Map<String, WeakReference<QnUploadManager>> instances = new HashMap<>();
    protected String userAgent = "";
    /**
     * Field initializers run before the constructor body, so createConfig receives this same
     * generator.
     */
    private UploadIdKeyGenerator keyGenerator = new UploadIdKeyGenerator("qiniu");

    /**
     * Leaves engine and uploadManager null and skips the client hook, so a subclass has to set
     * them before upload is called.
     */
    protected QnUploadManager() {
    }

    private QnUploadManager(MtUploadBean bean, MtTokenItem tokenItem) {
        com.qiniu.android.storage.Configuration ngn = QnConfigFactory.createConfig(bean, tokenItem, keyGenerator);
        this.uploadManager = new com.qiniu.android.storage.UploadManager(ngn);
        this.engine = ngn;
        this.userAgent = buildObjectKey(bean.getUploadKey(), bean.getUid());
        // Runs after uploadManager is assigned because the hook reads the SDK client out of it.
        hookHttpClient(ngn);
    }

    /**
     * newBuilder keeps the original client's settings. The added interceptor reads userAgent on
     * each request and replaces any User-Agent header already set.
     */
    private OkHttpClient addUserAgentInterceptor(OkHttpClient okHttpClient) {
        final OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Headers.Builder headersBuilder = chain.request().headers().newBuilder();
                headersBuilder.set("User-Agent", userAgent);
                final Headers headers = headersBuilder.build();
                return chain.proceed(chain.request().newBuilder().headers(headers).build());
            }
        });
        return builder.build();
    }

    /**
     * The bean matters only when a new manager is built: a later call that maps to the same key
     * gets the cached one, whose userAgent still comes from the first bean.
     */
    public static QnUploadManager getInstance(MtUploadBean bean, MtTokenItem tokenItem) {
        MtLog.debug("QnUploadManager","host:" + tokenItem.getUrl());
        synchronized (QnUploadManager.class) {
            // one cached instance per cache key of the token item
            final String key = QnConfigFactory.getCacheKey(tokenItem);
            final WeakReference<QnUploadManager> weakRef = instances.get(key);
            QnUploadManager qnUploadManager = weakRef == null ? null : weakRef.get();
            if (qnUploadManager == null) {
                qnUploadManager = new QnUploadManager(bean, tokenItem);
                instances.put(key, new WeakReference<>(qnUploadManager));
            }
            return qnUploadManager;
        }
    }

    @Override
    public com.qiniu.android.storage.Configuration getEngine() {
        return engine;
    }

    /**
     * Joins the parts with '/': uploadKey "img" and uid "42" give "img/<app version>/<os
     * version>/<device model>/42".
     */
    protected String buildObjectKey(String uploadKey, String uid) {
        StringBuilder builder = new StringBuilder();
        builder.append(uploadKey).append('/').append(DeviceInfo.getAppVersion(MtUploadService.getContext()))
                .append('/').append(DeviceInfo.getOsVersion()).append('/').append(DeviceInfo.getDeviceModel()).append('/')
                .append(uid);
        return builder.toString();
    }

    @Override
    public void upload(final MtUploadBean bean, String key, String token) {
        MtLog.debug("QnUploadManager", "startUpload");
        // Registered before put so the generator can find the bean for this key.
        keyGenerator.putBean(key, bean);
        final MtUploadCallback uploadCallback = bean.getCallback();
        final String id = bean.getId();
        // 上传完成回调
        com.qiniu.android.storage.UpCompletionHandler completionHandler = new com.qiniu.android.storage.UpCompletionHandler() {
            @Override
            public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject jsonObject) {
                if (info != null && !TextUtils.isEmpty(info.host)) {
                    StatisticUploadBean statisticUploadBean = bean.getStatisticUploadBean();
                    if (statisticUploadBean != null &&
                            statisticUploadBean.getDomains().size() > 0) {
                        int lastIndex = statisticUploadBean.getDomains().size() - 1;
                        String lastDomain = statisticUploadBean.getDomains().get(lastIndex);
                        if (!lastDomain.contains(info.host)) {
                            statisticUploadBean.addDomain("http://" + info.host);
                        }
                    }
                }

                if (info.isOK()) {
                    uploadCallback.onUploadSuccess(id, jsonObject.toString());
                } else {
                    uploadCallback.onUploadFailed(id, info.statusCode, info.toString());
                }
                // Removed only after either callback has run, for success and failure alike.
                keyGenerator.removeBean(key);
            }
        };
        com.qiniu.android.storage.UploadOptions options = new com.qiniu.android.storage.UploadOptions(null, null, false, new com.qiniu.android.storage.UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Truncates to a whole percent, so 0.999 reports 99.
                uploadCallback.onUploadProgressUpdate(id, (int) (percent * 100));
            }
        }, new CancelChecker(bean));
        String localFilePath = bean.getFile();
        // Runs on the calling thread before put, so the listener hears of the start ahead of any
        // progress or completion from this upload.
        uploadCallback.onUploadStarted(id);
        uploadManager.put(localFilePath, key, token, completionHandler, options);
    }

    /**
     * Affects only upload and getKeyGenerator; the Configuration built in the constructor keeps
     * the generator it was given.
     */
    protected void setKeyGenerator(UploadIdKeyGenerator keyGenerator) {
        this.keyGenerator = keyGenerator;
    }

    protected void hookHttpClient(com.qiniu.android.storage.Configuration ngn) {
        try {
            // Reflection swaps the OkHttpClient stored in field "httpClient" of the client read from
            // uploadManager for a copy with the User-Agent interceptor. On any Throwable it logs
            // the error and the original client stays in place.
            Field fieldHttpManager = com.qiniu.android.storage.UploadManager.class.getDeclaredField("client");
            fieldHttpManager.setAccessible(true);
            Object objInada = fieldHttpManager.get(uploadManager);
            Field fieldHttpClient = com.qiniu.android.http.Client.class.getDeclaredField("httpClient");
            fieldHttpClient.setAccessible(true);
            OkHttpClient httpClient = addUserAgentInterceptor((OkHttpClient) fieldHttpClient.get(objInada));
            fieldHttpClient.set(objInada, httpClient);
        } catch (Throwable e) {
            MtLog.error("QnUploadManager", e.getMessage());
        }
        MtLog.debug("QnUploadManager", "success");
    }

    protected UploadIdKeyGenerator getKeyGenerator() {
        return keyGenerator;
    }

    /**
     * Asks UploadController for the bean's cancel flag on every call, so a cancel made after put
     * starts is reported the next time the signal is checked.
     */
    class CancelChecker implements com.qiniu.android.storage.UpCancellationSignal {
        private MtUploadBean bean;

        public CancelChecker(MtUploadBean bean) {
            this.bean = bean;
        }

        @Override
        public boolean isCancelled() {
            return UploadController.isCanceled(bean);
        }
    }
}
