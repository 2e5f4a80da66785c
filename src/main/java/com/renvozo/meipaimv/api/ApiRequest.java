/*
 * Parses an HTTP response stream into the request's type T and reports the outcome through
 * overridable callbacks and messages posted to one shared ResultHandler. The constructor reads T
 * from the subclass's generic superclass and falls back to String. The FragmentManager constructor
 * then shows a progress dialog on the main thread. handleStream peeks at two bytes to choose
 * between list parsing, raw text, error-bean handling and single-object parsing, then posts what
 * codes 1 (object), 2 (list), 0 or 4 (error bean) or 3 (exception). Its finally block closes the
 * stream and hides the progress dialog on every path.
 */
package com.renvozo.meipaimv.api;

import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.cache.ApiCacheManager;
import com.renvozo.meipaimv.api.callback.ResultHandler;
import com.renvozo.meipaimv.api.callback.ResultWrapper;
import com.renvozo.meipaimv.api.error.ErrorHandler;
import com.renvozo.meipaimv.api.net.HttpClient;
import com.renvozo.meipaimv.bean.BaseBean;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.dialog.CommonProgressDialogFragment;
import com.renvozo.meipaimv.util.CacheManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 带请求结果监听的基类
 */
public abstract class ApiRequest<T> {
    /**
     * Shared by every request instance; each posted message carries a ResultWrapper that pairs the
     * request with its data, so the handler can tell requests apart.
     */
    public static final ResultHandler handler = new ResultHandler();

    private String progressMessage = "";
    private boolean progressCancelable = true;
    private CommonProgressDialogFragment progressDialog;
    private boolean progressDismissed;
    private GsonBuilder gsonBuilder;
    /**
     * Resolved once in the constructor; String.class is the fallback and makes handleStream return
     * raw text or a list of strings instead of parsed beans.
     */
    private Class dataClass;

    private FragmentManager fragmentManager;

    public ApiRequest() {
        gsonBuilder = new GsonBuilder();
        // Only a subclass that names T concretely, such as an anonymous new ApiRequest<UserBean>()
        // {}, yields a ParameterizedType here; a raw subclass gets String.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            dataClass = (Class) ((ParameterizedType) type).getActualTypeArguments()[0];
            // Adapters go onto the builder here, before handleStream creates any Gson from it.
            ApiCacheManager.registerAdapters(gsonBuilder, dataClass);
        } else {
            dataClass = String.class;
        }
    }

    /**
     * start() runs inside the constructor, so an onStart2 override executes before the subclass's
     * own constructor body and field initializers.
     */
    public ApiRequest(FragmentManager fragmentManager) {
        this();
        this.fragmentManager = fragmentManager;
        start();
    }

    private void start() {
        onStart2();
        // 显示dialog
        showProgress();
    }

    public void onStart2() {
    }

    protected void showProgress() {
        ShowProgressTask showProgressTask = new ShowProgressTask();
        // Dialog fragments must be touched on the main thread; from any other thread the task is
        // posted to the main looper and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showProgressTask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showProgressTask);
        }
    }

    protected void hideProgress() {
        DismissProgressTask dismissProgressTask = new DismissProgressTask();
        // The dismiss task also sets progressDismissed, so a show task that was posted but has not
        // run yet does nothing once it does run.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            dismissProgressTask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dismissProgressTask);
        }
    }

    /**
     * Delivers only when called on the ResultHandler's looper thread and does nothing on any other
     * thread; ArrayList data goes to onListParsed and anything else to onSuccess.
     */
    public final void dispatchResult(int type, Object data) {
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            if (data instanceof ArrayList) {
                onListParsed(type, (ArrayList<T>) data);
            } else {
                onSuccess(type, (T) data);
            }
        }
    }

    /**
     * 读结果
     */
    final void handleStream(int statusCode, @NonNull InputStream stream) {
        // Stays null until the body is read as text, so failure callbacks can receive a null
        // response.
        String raw = null;
        try {
            final Gson gson = gsonBuilder.create();
            // For String T: a header starting with '[' and without '{' gives a list of strings,
            // for example "[1" or "[\""; any other body, such as "[{", is passed whole as one
            // string.
            if (this.dataClass.getName().equals(String.class.getName())) {
                // The two peeked bytes are parsed again only if the stream supports mark/reset;
                // otherwise they are already consumed.
                String header = readStreamHeader(stream);
                if (isJsonArray(header) && !header.contains("{")) {
                    // 解析list数据
                    ArrayList<T> listData = parseList(gson, new JsonReader(new InputStreamReader(stream, "UTF-8")));
                    // onListSuccess runs on the thread that is reading the stream; the same list
                    // is then posted with what=2.
                    onListSuccess(statusCode, listData);
                    postResult(2, statusCode, listData);
                } else {
                    // 不是json数组，直接以字符串输出
                    raw = readStream(stream);
                    onParsed(statusCode, (T) raw);
                    postResult(1, statusCode, raw);
                }
            } else {
                String header = readStreamHeader(stream);
                if (isJsonArray(header)) {
                    // 解析list数据
                    ArrayList<T> listData = parseList(gson, new JsonReader(new InputStreamReader(stream, "UTF-8")));
                    onListSuccess(statusCode, listData);
                    postResult(2, statusCode, listData);
                } else if (header != null && isJsonObject(header)) {
                    raw = readStream(stream);
                    // Error detection is a substring test on the raw text: the body must contain
                    // both the quoted "error" and "error_code" keys, or it is parsed as T instead.
                    if (raw.contains("\"error\"") && raw.contains("\"error_code\"")
                    ) {
                        // 错误解析
                        ErrorBean bean = gson.fromJson(raw, ErrorBean.class);
                        if (bean != null) {
                            bean.setResponse(raw);
                            bean.setStatusCode(statusCode);

                            // Codes 10109, 10111 and 10108 post what=4, and 10110 calls
                            // AccountHelper.refreshToken2. Any other code goes to ErrorHandler
                            // only if that handler has a processor for it. Every branch still
                            // falls through to onErrorParsed and a what=0 message, so the what=4
                            // cases post the bean twice.
                            if (isSessionInvalid(bean)) {
                                postCallback(4, bean);
                            } else if (isAccountBanned(bean)) {
                                AccountHelper.refreshToken2();
                            } else if (isTokenRevoked(bean)) {
                                postCallback(4, bean);
                            } else if (ErrorHandler.getInstance().hasProcessor(bean)) {
                                dispatchError(bean);
                            }
                            onErrorParsed(bean);
                            postCallback(0, bean);
                        } else {
                            // Reached when Gson maps the body to null.
                            onFailure(statusCode, raw,
                                    APIException.ERROR_DATA_ANALYSIS);
                        }
                    } else {
                        parseJsonResult(statusCode, gson, raw);
                    }
                } else {
                    // Reached for a null, empty or non-JSON header, for example an HTML body
                    // starting with "<h"; the finally block closes the stream again.
                    closeQuietly(stream);
                    onFailure(statusCode, (String) null,
                            APIException.ERROR_REQUEST_ERROR);
                }
            }
        } catch (JsonParseException e) {
            Debug.logError("meipaiAPI", e);
            onFailure(statusCode, raw,
                    APIException.ERROR_SERVER_EXCEPTION);
        } catch (SQLiteFullException full) {
            // The cache clear starts in the background; the failure is reported with ERROR_STORAGE
            // and no response text.
            CacheManager.getInstance(BaseApplication.getApplication()).clearCacheInBackground();
            onFailure(statusCode, (String) null,
                    APIException.ERROR_STORAGE);
        } catch (Exception e) {
            Debug.logError("meipaiAPI", e);
            onFailure(statusCode, raw,
                    APIException.ERROR_REQUEST_ERROR);
        } finally {
            // onFailure also calls hideProgress, so it can run twice; DismissProgressTask handles
            // repeat runs because it checks for null and only sets a flag.
            closeQuietly(stream);
            hideProgress();
        }
    }

    /**
     * 解析json结果数据
     */
    private void parseJsonResult(int statusCode, Gson gson, String raw) {
        // Parses the whole text as one object of dataClass; a null result becomes
        // ERROR_DATA_ANALYSIS.
        T data = (T) gson.fromJson(raw,
                this.dataClass);
        if (data != null && data.getClass() != null) {
            // A bean carrying redirect info is also sent to ErrorHandler as an ErrorBean with code
            // 99999, but parsing continues, so onParsed and the what=1 message still follow.
            if (data instanceof BaseBean && ((BaseBean) data).getTrigger_redirect() != null) {
                // 带有跳转信息时转成错误交给错误处理
                ErrorBean bean = new ErrorBean();
                bean.setError_code(99999);
                bean.setTrigger_redirect(((BaseBean) data).getTrigger_redirect());
                dispatchError(bean);
            }
            onParsed(statusCode, (T) data);
            postResult(1, statusCode, data);
        } else {
            onFailure(statusCode, raw, APIException.ERROR_DATA_ANALYSIS);
        }
    }

    /**
     * 判断是否是json数组
     */
    private boolean isJsonArray(String obj) {
        // Looks only at the trimmed two-byte header: " [" trims to "[" and counts as an array,
        // while two leading spaces trim to "" and do not.
        return !TextUtils.isEmpty(obj) && obj.startsWith("[");
    }

    private boolean isJsonObject(String obj) {
        return !TextUtils.isEmpty(obj) && obj.startsWith("{");
    }

    /**
     * 读流
     */
    private String readStream(@NonNull InputStream stream) throws IOException {
        // Closes the stream after reading, so nothing can read it afterwards.
        String raw = HttpClient.readString(stream);
        closeQuietly(stream);
        return raw;
    }

    /**
     * 读流的前两个字节
     */
    private String readStreamHeader(@NonNull InputStream stream) {
        String raw = null;
        try {
            // If read returns one byte, the second buffer slot stays 0; trim removes that char, so
            // a one-byte body "[" becomes the header "[".
            byte[] buffer = new byte[2];
            if (stream.markSupported()) {
                stream.mark(2);
            }

            int length = stream.read(buffer, 0, 2);
            // -1 means an empty stream, which leaves the header null.
            if (length > -1) {
                raw = new String(buffer);
            }
            if (stream.markSupported()) {
                stream.reset();
            }
        } catch (IOException e) {
            Debug.d("meipaiAPI", "readStreamHeader", e);
        }
        return raw != null ? raw.trim() : raw;
    }

    /**
     * 解析列表
     */
    @NonNull
    private ArrayList<T> parseList(Gson gson, @NonNull JsonReader reader) throws IOException {
        // Needs a top-level array; elements that Gson maps to null, such as JSON null entries, are
        // skipped, so the list can be shorter than the array. Closing the reader also closes the
        // underlying stream.
        reader.beginArray();
        ArrayList<T> listData = new ArrayList<>();
        while (reader.hasNext()) {
            Object data = (T) gson.fromJson(reader,
                    this.dataClass);
            if (data != null && data.getClass() != null) {
                listData.add((T) data);
            }
        }
        reader.endArray();
        reader.close();
        return listData;
    }

    /**
     * 发送结果消息
     */
    private void postResult(int messageWhat, int statusCode, Object data) {
        // arg1 carries the HTTP status here; postCallback sets no arg1, so its messages keep 0.
        Message msg = handler.obtainMessage(messageWhat);
        msg.obj = new ResultWrapper(this, data);
        msg.arg1 = statusCode;
        msg.sendToTarget();
    }

    private void postCallback(int type, Object data) {
        Message msg = handler.obtainMessage(type);
        msg.obj = new ResultWrapper(this, data);
        msg.sendToTarget();
    }

    /**
     * 处理错误
     */
    private void dispatchError(ErrorBean data) {
        ErrorHandler.getInstance().handleError(data);
    }

    /**
     * 关闭流
     */
    private void closeQuietly(@NonNull InputStream stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onSuccess(int type, T data) {
        // 成功响应
    }

    /**
     * An override that does not call super loses the what=3 message and the hideProgress call.
     */
    public void onFailure(int statusCode, String response, String exception) {
        // 失败响应
        APIException e = new APIException(statusCode, response, exception);
        onExceptionParsed(e);
        postCallback(3, e);
        hideProgress();
    }


    public void onListSuccess(int type, ArrayList<T> data) {
        // 返回list时的处理
    }

    public void onException(APIException e) {
        // 网络请求异常处理
    }

    public void onErrorBean(ErrorBean errorBean) {
        // ErrorBean 不为空的处理
    }

    public void onParsed(int type, T data) {
        // 数据解析回调
    }

    public void onListParsed(int type, ArrayList<T> data) {
        // 列表解析回调
    }

    public void onExceptionParsed(APIException e) {
        // 异常处理回调
    }

    public void onErrorParsed(ErrorBean data) {
        // 错误解析回调
    }

    /**
     * Both codes take the what=4 path in handleStream, the same as isTokenRevoked.
     */
    private boolean isSessionInvalid(ErrorBean errorBean) {
        return errorBean != null
                && (errorBean.getError_code() == 10109
                || errorBean.getError_code() == 10111);
    }

    private boolean isAccountBanned(ErrorBean errorBean) {
        return errorBean != null
                && errorBean.getError_code() == 10110;
    }

    private boolean isTokenRevoked(ErrorBean errorBean) {
        return errorBean != null
                && errorBean.getError_code() == 10108;
    }

    /**
     * 显示进度条
     */
    private class ShowProgressTask implements Runnable {
        /**
         * With no manager, nothing is shown. If a manager is set but no dialog exists yet, one is
         * created and shown: an empty progressMessage picks the no-argument factory. If a dialog
         * already exists and a manager is set, it is dismissed and shown again under the same tag.
         */
        public void run() {
            if (!progressDismissed) {
                if (progressDialog == null || fragmentManager == null) {
                    if (fragmentManager != null) {
                        if (TextUtils.isEmpty(progressMessage)) {
                            progressDialog = CommonProgressDialogFragment.newInstance();
                        } else {
                            progressDialog = CommonProgressDialogFragment.newInstance(progressMessage);
                        }
                        progressDialog.setCancelable(progressCancelable);
                        progressDialog.show(fragmentManager, "CommonProgressDialogFragment");
                    }
                } else {
                    progressDialog.dismiss();
                    progressDialog.show(fragmentManager, "CommonProgressDialogFragment");
                }
            }
        }
    }

    /**
     * 隐藏进度条
     */
    private class DismissProgressTask implements Runnable {
        /**
         * Marks dismissal even when no dialog was ever created, so every later ShowProgressTask is
         * a no-op.
         */
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDismissed = true;
        }
    }
}
