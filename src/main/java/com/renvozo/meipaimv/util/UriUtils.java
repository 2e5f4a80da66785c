/*
 * Builds a Uri for a file that can be shared.
 */
package com.renvozo.meipaimv.util;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.renvozo.meipaimv.util.debug.DebugConfig;

import java.io.File;

public class UriUtils {

    public static Uri getFileUri(Application application, File file) {
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(application, DebugConfig.getPackageName().concat(".fileprovider"), file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

}
