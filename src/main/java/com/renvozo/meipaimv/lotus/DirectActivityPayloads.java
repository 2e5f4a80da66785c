/*
 * Stores a Bundle in an Intent and reads it back, under one fixed extra key; both methods accept a
 * null Intent.
 */
package com.renvozo.meipaimv.lotus;

import android.content.Intent;
import android.os.Bundle;

/**
 * 在Intent中存取直达Activity的参数Bundle
 *
 */
public class DirectActivityPayloads {

    private static final String EXTRA_DIRECT_ACTIVITY_PAYLOAD = "EXTRA_DIRECT_ACTIVITY_PAYLOAD";

    public static Bundle getPayload(Intent intent) {
        // Returns null for a null intent, and also when no extra exists under the key.
        return intent == null ? null : intent.getBundleExtra(EXTRA_DIRECT_ACTIVITY_PAYLOAD);
    }

    public static void setPayload(Intent intent, Bundle payload) {
        // With a null intent this call does nothing and the payload is dropped.
        if (intent != null) {
            intent.putExtra(EXTRA_DIRECT_ACTIVITY_PAYLOAD, payload);
        }
    }

}
