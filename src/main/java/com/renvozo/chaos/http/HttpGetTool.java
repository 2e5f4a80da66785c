/*
 * Performs one GET through a connection from the given factory and returns an HttpResult with the
 * response code, the body decoded as UTF-8 and the elapsed milliseconds. openConnection builds and
 * configures the connection, sends the request by reading the status, and writes one log block per
 * attempt. fetch then drains the body and closes everything. Failures are caught and printed
 * rather than thrown, leaving the content null; when opening fails the response code is not set.
 */
package com.renvozo.chaos.http;

import com.renvozo.chaos.core.model.HttpResult;
import com.renvozo.chaos.util.ChaosLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

public class HttpGetTool {

    public static class RequestConfig {
        public RequestConfig(String url) {
            this.url = url;
        }

        private String url;
        private int readTimeout = 1000;//默认读取超时时间
        private int connectTimeout = 1200; //默认链接超时时间

        private Map<String, String> headers;

        public void setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
        }

        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }


    public static HttpResult fetch(HttpConnectionFactory factory, RequestConfig config) {
        HttpResult httpResult = new HttpResult();
        // Content is replaced only after the whole body has been read, so a failure midway leaves
        // it null rather than a partial string.
        httpResult.setContent(null);
        long start = System.currentTimeMillis();
        // Null here means opening failed, so reading is skipped and only the cost time is filled
        // in.
        HttpConnectionBase connection = openConnection(config, httpResult, factory);
        if (connection != null) {
            InputStream inputStream = null;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                inputStream = connection.getInputStream();
                byte[] buf = new byte[1024];
                int size = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream. The bytes are
                // decoded only once at the end, so a multibyte UTF-8 character split across two
                // chunks still decodes correctly.
                while (-1 != (size = inputStream.read(buf))) {
                    bos.write(buf, 0, size);
                    bos.flush();
                }
                httpResult.setContent(bos.toString("utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not reading succeeded, so the connection is released on both
                // paths.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    bos.close();
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        long end = System.currentTimeMillis();
        // Covers opening, the status check and the body read; the long difference is narrowed to
        // int.
        httpResult.setCostTime((int) (end - start));
        return httpResult;
    }


    /**
     * Hands back the connection only after getResponseCode succeeded. Codes other than 200 and 206
     * add a log line but are still stored in result and still returned with the connection. On any
     * exception the connection is closed and null is returned.
     */
    private static HttpConnectionBase openConnection(RequestConfig config, HttpResult result, HttpConnectionFactory factory) {
        StringBuilder logBuilder = new StringBuilder();
        String nl = "\n";
        logBuilder.append("******** HttpConnection Begin **********").append(nl);
        HttpConnectionBase connection = null;
        try {
            logBuilder.append("newConnection...").append(nl);
            connection = factory.newConnection();
            logBuilder.append("openConnection=>").append(String.format(Locale.getDefault(), "url:%s", config.url)).append(nl);
            connection.open(config.url);

            logBuilder.append("connectTimeOut=").append(config.connectTimeout).append("readTimeOut=").append(config.readTimeout).append(nl);

            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);

            Map<String, String> headers = config.headers;
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setHeader(entry.getKey(), entry.getValue());
                }
            }

            int responseCode = connection.getResponseCode();
            if (responseCode != 200 && responseCode != 206) {
                logBuilder.append(String.format(Locale.getDefault(), "openConnection url:%s,responseCode:%d", config.url, responseCode)).append(nl);
            }
            result.setResponseCode(responseCode);
            return connection;
        } catch (Exception e) {
            logBuilder.append("HttpGetTool open failed!").append(e.getMessage()).append(nl);
            if (connection != null) {
                connection.close();
            }
        } finally {
            // The finally block runs on both the return and the failure path, so each call emits
            // exactly one complete log block.
            logBuilder.append("************ HttpConnection End *************").append(nl);
            ChaosLogger.log(logBuilder.toString());
        }
        return null;
    }

}
