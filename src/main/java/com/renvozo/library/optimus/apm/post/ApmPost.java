/*
 * Sends a caller-built HTTP request through the shared HttpClient, with the given bytes attached
 * under the name "Apm". It then reports the outcome to an optional ApmCallback, which receives a
 * success flag and an ApmResult.
 */
package com.renvozo.library.optimus.apm.post;

import com.renvozo.grace.http.HttpClient;
import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;
import com.renvozo.grace.http.callback.HttpCallback;
import com.renvozo.library.optimus.apm.Apm.ApmCallback;
import com.renvozo.library.optimus.apm.ApmResult;
import com.renvozo.library.optimus.apm.log.ApmLogger;

public class ApmPost {
    public static void post(final HttpRequest request, byte[] data, final ApmCallback callback) {
        // The caller's request object is changed here: the bytes are attached before the request
        // is sent.
        request.addBytes("Apm", data);

        HttpClient.getInstance().request(request, new HttpCallback() {
            @Override
            public void onException(HttpRequest request, Exception e) {
                if (null != callback) {
                    // A transport failure reports false with a new, empty ApmResult rather than
                    // null.
                    callback.onComplete(false, new ApmResult());
                }
            }

            @Override
            public void onResponse(HttpResponse httpResponse) {
                // With no callback, the body is never parsed and failures are not logged.
                if (null != callback) {
                    ApmResult result = ApmResult.parse(httpResponse.getBody());
                    // Success needs a parsed result that reports success itself, so a null from
                    // parse counts as failure.
                    boolean success = (result != null) && result.isSuccess();
                    callback.onComplete(success, result);
                    if (!success) {
                        // Logging runs after the callback has already been told the outcome.
                        ApmLogger.error("ApmPost", "error :" + (result == null ? null : result.getError()) + ", response: " + (result == null ? null : result.getResponse()));
                    }
                }
            }
        });
    }
}
