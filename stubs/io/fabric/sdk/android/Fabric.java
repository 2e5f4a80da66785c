/* Stand-in for Fabric, which starts the crash-report kits: the Crashlytics stand-in needs no start. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
