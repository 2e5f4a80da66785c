/*
 * Helpers for upload statistics. They map a failure exception to a numeric client error code, read
 * a file's size with 0 for a missing file, and serialize a bean's StatisticUploadBean to a JSON
 * string.
 */
package com.renvozo.mtuploader.statistic;

import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.util.MtLog;
import com.qiniu.android.http.CancellationHandler;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticUploadUtil {

    /**
     * Tests run in order and the first match wins: cancellation gives -2, unknown host -1003, any
     * exception whose message starts with "Broken pipe" -1005, socket timeout -1001 and
     * ConnectException -1004. Null or anything else gives -1.
     */
    public static int getErrorCode(Exception exception) {
        int errorCode = -1;
        if (exception == null)
            return errorCode;

        String msg = exception.getMessage();
        if (exception instanceof CancellationHandler.CancellationException) {
            errorCode = -2;
        } else if (exception instanceof UnknownHostException) {
            errorCode = -1003;
        } else if ((msg != null && msg.indexOf("Broken pipe") == 0)) {
            errorCode = -1005;
        } else if (exception instanceof SocketTimeoutException) {
            errorCode = -1001;
        } else if (exception instanceof ConnectException) {
            errorCode = -1004;
        }

        return errorCode;
    }

    public static long getFileLength(File file) {
        long fileSize = 0;
        if (file.exists()) {
            fileSize = file.length();
        } else {
            MtLog.debug("MtStatisticUploadUtil", "The file does not exist");
        }
        return fileSize;
    }

    /**
     * Keys are snake_case except fileType, and a null token app leaves token_app out. The bean's
     * StatisticUploadBean is read without a null check. A JSONException yields null rather than
     * partial JSON.
     */
    public static String toJson(MtUploadBean bean) {
        JSONObject json = new JSONObject();
        StatisticUploadBean uploadbean = bean.getStatisticUploadBean();
        try {
            json.put("file_size", uploadbean.getFileSize());
            json.put("chunk_size", uploadbean.getChunkSize());
            json.put("mode", uploadbean.getMode());
            json.put("start_time", uploadbean.getStartTime());
            json.put("end_time", uploadbean.getEndTime());
            json.put("upload_time", uploadbean.getUploadTime());
            json.put("result", uploadbean.getResult());

            JSONArray jsonArray = new JSONArray();
            for (String domain : uploadbean.getDomains()) {
                jsonArray.put(domain);
            }
            json.put("domain", jsonArray);
            json.put("token_app", uploadbean.getTokenApp());
            json.put("token_start_time", uploadbean.getTokenStartTime());
            json.put("token_end_time", uploadbean.getTokenEndTime());
            json.put("progress", uploadbean.getProgress());
            json.put("fileType", uploadbean.getFileType());
            json.put("client_error_code", uploadbean.getErrorCodes());
        } catch (JSONException e) {
            MtLog.debug("MtStatisticUploadUtil", e.getMessage());
            return null;
        }
        return json.toString();
    }
}
