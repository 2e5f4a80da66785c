package com.renvozo.meipaimv.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成 View Id：API 17 以下自行递增生成，API 17 及以上使用 View.generateViewId()。
 */
public class ViewIdUtils {

    private final static AtomicInteger nextId = new AtomicInteger(1);

    public static int generateId() {

        if (Build.VERSION.SDK_INT < 17) {

            // Compare-and-set retries when another thread advanced the counter in between, so no
            // two callers get the same id.
            for (;;) {
                final int result = nextId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0xFFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextId.compareAndSet(result, newValue)) {
                    // Returns the value before the increment, so the first id handed out is 1.
                    return result;
                }
            }
        } else {

            return View.generateViewId();
        }
    }

}
