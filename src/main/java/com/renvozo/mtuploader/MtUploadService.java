package com.renvozo.mtuploader;

import android.content.Context;

import com.renvozo.library.application.BaseApplication;

/**
 * Entry of the uploader: the application context it works in.
 */
public class MtUploadService {

    public static Context getContext() {
        return BaseApplication.getApplication();
    }
}
