/*
 * Runs blocking HTTP requests and file downloads on one shared OkHttpClient with fixed timeouts.
 * request builds a GET, or a form or multipart POST, and tags it with its URL minus the query. It
 * hands the reply either as a stream to an HttpResponseCallback or as text to an HttpCallback, and
 * an IOException goes to the same callback. download and execute both go through fetch, which
 * writes the body to a temporary file and renames it into place after a 200. errorText turns I/O
 * failures into ErrorStrings texts.
 */
package com.renvozo.meipaimv.api.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.grace.http.callback.HttpCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's HTTP requests over OkHttp. Every call blocks the calling thread; background work
 * goes through {@link #getExecutor()}. Each request is tagged with its URL without the query, so
 * {@link #cancel(String)} takes the URL a request was started with.
 */
public class HttpClient {
    private static final String DOWNLOAD_SUCCESS = "成功";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * client.
     */
    private static volatile HttpClient instance;

    private final OkHttpClient client;
    private final ExecutorService executor;

    public static HttpClient getInstance() {
        // Checked once without the lock and again inside it, so two racing threads still build
        // only one instance.
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
        // A read or write that stalls for 30 seconds throws a timeout that is an
        // InterruptedIOException, which errorText reports as serverUnresponsive.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Cached pool with no thread limit; threads are named HttpClient-1, HttpClient-2 and so
        // on.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "HttpClient-" + count.incrementAndGet());
            }
        });
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Sends a GET when params is null, else a POST of params as a form, or as a multipart form
     * when there are files.
     *
     * @param tag      key for {@link #cancel(String)}; null means the URL without its query
     * @param callback given the reply as text when there is no responseCallback
     */
    public void request(String url, HashMap<String, String> params, HashMap<String, File> files,
                        HashMap<String, String> headers, HttpResponseCallback responseCallback,
                        String tag, HttpCallback callback) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag != null ? tag : keyOf(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
        }
        Call call = null;
        Response response = null;
        try {
            // A non-null but empty params map still makes a POST with an empty form; only null
            // params with no files leave it a GET.
            if (params != null || (files != null && !files.isEmpty())) {
                builder.post(buildBody(params, files));
            }
            call = client.newCall(builder.build());
            response = call.execute();
            if (responseCallback != null) {
                // The stream is valid only until the finally block closes the response, so
                // responseCallback must read it inside onResponse.
                InputStream stream = new BufferedInputStream(response.body().byteStream());
                responseCallback.onResponse(response.code(), stream, toMap(response.headers()));
            } else if (callback != null) {
                callback.onResponse(response.code(), toMap(response.headers()), response.body().string());
            }
        } catch (IOException e) {
            // Covers connection failures, timeouts, cancellation and a missing upload file from
            // buildBody. responseCallback gets code 0 with the errorText message; with neither
            // callback set, the failure is dropped.
            if (responseCallback != null) {
                responseCallback.onFailure(0, errorText(e), e.toString());
            } else if (callback != null) {
                callback.onException(null, e);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * @return "成功" when the file is stored, else the reason
     */
    public String execute(DownloadRequest request) {
        try {
            int code = fetch(request.getUrl(), request.getLocalPath());
            // Only a 200 counts as success; any other status returns the generic requestError text
            // without the code.
            return code == 200 ? DOWNLOAD_SUCCESS : ErrorStrings.requestError;
        } catch (IOException e) {
            return errorText(e);
        }
    }

    /**
     * Stores url at savePath, on the executor when async is true.
     */
    public void download(final String url, final String savePath, boolean async, final DownloadCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int code;
                // Stays requestError for a non-200 reply; when fetch throws, it is replaced by
                // errorText and onFailure gets code 0.
                String reason = ErrorStrings.requestError;
                try {
                    code = fetch(url, savePath);
                } catch (IOException e) {
                    code = 0;
                    reason = errorText(e);
                }
                if (callback == null) {
                    return;
                }
                if (code == 200) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailure(code, reason, url);
                }
            }
        };
        // With async false the task runs on the calling thread, which blocks until the file is
        // stored or the download fails.
        if (async) {
            executor.execute(task);
        } else {
            task.run();
        }
    }

    /**
     * Cancels the queued and running requests started with this URL.
     */
    public void cancel(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        String key = keyOf(url);
        for (Call call : calls) {
            // Tags are compared with equals against the query-less URL, so a request given its own
            // tag matches only when that tag is the same string.
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Decodes all the bytes at once after reading to the end, so a UTF-8 character split across 8
     * KB chunks still decodes; the stream is not closed here.
     */
    public static String readString(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = stream.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toString("UTF-8");
    }

    /**
     * Writes the body to a temporary file that replaces savePath only when complete.
     *
     * @return the reply status; the file is written only for 200
     */
    private int fetch(String url, String savePath) throws IOException {
        // Downloads get the same query-less tag as requests, so cancel(url) reaches them too.
        Request request = new Request.Builder().url(url).tag(keyOf(url)).build();
        Response response = client.newCall(request).execute();
        try {
            if (response.code() != 200) {
                return response.code();
            }
            File target = new File(savePath);
            // Example: savePath /sdcard/a.mp4 is first written as /sdcard/a.mp4.tmp and takes the
            // final name only after the whole body is copied.
            File temp = new File(savePath + ".tmp");
            File parent = target.getParentFile();
            // If the parent folders cannot be created, the FileNotFoundException becomes
            // fileNotFound in errorText.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new FileNotFoundException(parent.getPath());
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
            // When the rename fails, the temp file is deleted and the thrown IOException becomes
            // requestError.
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + savePath);
            }
            return 200;
        } finally {
            response.close();
        }
    }

    private static RequestBody buildBody(HashMap<String, String> params, HashMap<String, File> files)
            throws FileNotFoundException {
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
            }
            return form.build();
        }
        // With files, each param becomes a text part and each file a binary part named after the
        // file, all in one multipart/form-data body.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                multipart.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            if (!file.getValue().exists()) {
                throw new FileNotFoundException(file.getValue().getPath());
            }
            multipart.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        return multipart.build();
    }

    /**
     * Header names keep the server's case; lookups ignore case.
     */
    private static Map<String, List<String>> toMap(Headers headers) {
        // Example: a reply header "Content-Type" is stored under that spelling, and
        // get("content-type") still finds it; a repeated header keeps all its values.
        Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String name : headers.names()) {
            map.put(name, headers.values(name));
        }
        return map;
    }

    private static String keyOf(String url) {
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    private static String errorText(IOException e) {
        // A connect or read timeout is an InterruptedIOException, so it reads as
        // serverUnresponsive rather than networkError; any other IOException, such as a cancelled
        // call, becomes requestError.
        if (e instanceof FileNotFoundException) {
            return ErrorStrings.fileNotFound;
        } else if (e instanceof InterruptedIOException) {
            return ErrorStrings.serverUnresponsive;
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return ErrorStrings.networkError;
        }
        return ErrorStrings.requestError;
    }
}
