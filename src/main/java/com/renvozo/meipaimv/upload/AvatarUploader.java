/*
 * Uploads an avatar on HttpClient's executor, then posts the outcome to the main thread. The
 * request is a multipart form with the image under "file" and the token in an "access-token"
 * header, and no other parameters. A 200 reply reports success with the "url" field, while other
 * replies and failures report an error through the callback.
 */
package com.renvozo.meipaimv.upload;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.meipaimv.api.BaseApi;
import com.renvozo.meipaimv.api.net.ErrorStrings;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.api.net.HttpResponseCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传头像：图片以表单文件 "file" 发往 API 的 /user/upload_avatar.json，回复 {"url": "..."} 即为头像地址。
 * The result is handed to the callback on the main thread.
 */
public class AvatarUploader {
    /**
     * Built once from BaseApi.baseUrl when the class loads.
     */
    private static final String UPLOAD_URL = BaseApi.baseUrl + "/user/upload_avatar.json";
    /**
     * One shared instance, created eagerly.
     */
    private static final AvatarUploader instance = new AvatarUploader();

    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread the
     * request finished on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AvatarUploader getInstance() {
        return instance;
    }

    public void uploadAvatar(final String accessToken, final String path, final UploadCallback callback) {
        // The request runs off the caller's thread; uploadAvatar returns at once.
        HttpClient.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, File> files = new HashMap<>();
                // The path is not checked here; a missing file shows up as a failure from
                // HttpClient.
                files.put("file", new File(path));
                HashMap<String, String> headers = new HashMap<>();
                headers.put("access-token", accessToken);
                HttpClient.getInstance().request(UPLOAD_URL, new HashMap<String, String>(), files, headers,
                        new HttpResponseCallback() {
                            @Override
                            public void onResponse(int statusCode, @NonNull InputStream stream, Map<String, List<String>> headers) {
                                // A body that is not JSON, or has no "url", leaves url null and
                                // does not turn the reply into an error.
                                String url = null;
                                try {
                                    url = new JSONObject(HttpClient.readString(stream)).optString("url", null);
                                } catch (Exception ignored) {
                                }
                                // Only status 200 counts as success, so a 200 without a url still
                                // reaches onSuccess, with null.
                                if (statusCode == 200) {
                                    success(callback, url);
                                } else {
                                    // Other statuses report the generic ErrorStrings.requestError
                                    // instead of the reply body.
                                    error(callback, statusCode, ErrorStrings.requestError);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, @Nullable String content, @Nullable String errorText) {
                                // Passes the failure's content as the message; errorText is not
                                // used.
                                error(callback, statusCode, content);
                            }
                        }, null, null);
            }
        });
    }

    private void success(final UploadCallback callback, final String url) {
        // The callback must be non-null, because it is first used on the main thread, after
        // uploadAvatar has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(url);
            }
        });
    }

    private void error(final UploadCallback callback, final int source, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(source, message);
            }
        });
    }

    /**
     * Exactly one of the two methods is called per upload, always on the main thread.
     */
    public interface UploadCallback {

        /**
         * @param url 头像地址，取不到时为 null
         */
        void onSuccess(@Nullable String url);

        /**
         * @param source the HTTP status, 0 when no reply came
         */
        void onError(int source, String errorMessage);
    }
}
