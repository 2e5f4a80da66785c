/*
 * Starts a one-off location request and stores the coordinates that come back. startLocating tries
 * to run the work in an IntentService, whose onHandleIntent calls requestLocation on the service's
 * worker thread. If starting the service throws, requestLocation runs at once in the caller with
 * the application context instead. requestLocation calls clearLocationEn on the location cache and
 * then registers a LocationCallback with the shared LocationHelper. When that callback gets a
 * non-null fix, it replaces the cached latitude and longitude.
 */
package com.renvozo.meipaimv.community;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.bean.GeoBean;
import com.renvozo.meipaimv.config.BaiduLocationCache;
import com.renvozo.meipaimv.util.location.LocationHelper;
import com.renvozo.meipaimv.util.location.LocateObserver;

import java.lang.ref.WeakReference;

public class GeoLocationService extends IntentService {

    /**
     * IntentService needs a public no-argument constructor so the platform can create it; the
     * string passed up names its worker thread.
     */
    public GeoLocationService() {
        super("GeoLocationService");
    }

    public static void startLocating(Activity activity) {
        final Intent mIntent = new Intent();
        // The intent is built against the application context, so only the startService call
        // depends on the caller's activity.
        mIntent.setClass(BaseApplication.getApplication(), GeoLocationService.class);
        try {
            activity.startService(mIntent);
        } catch (Throwable e) {
            // Any Throwable from startService falls back to requesting the location directly on
            // the caller's thread, so a request is still made without the service.
            requestLocation(activity.getApplicationContext());
        }
    }

    /**
     * Both start paths end here, and only the context they pass differs.
     */
    private static void requestLocation(Context context) {
        BaiduLocationCache.clearLocationEn(context);
        LocationHelper.getInstance().addObserver(new LocationCallback(context));
    }

    private static final class LocationCallback implements LocateObserver {

        /**
         * Held weakly so this observer does not by itself keep the context alive; if the context
         * is gone when the fix arrives, nothing is saved.
         */
        private final WeakReference<Context> contextRef;

        public LocationCallback(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onLocate(GeoBean geoBean) {
            if (geoBean != null) {
                Context context = contextRef.get();
                if (context != null) {
                    // The old coordinates are cleared before the new latitude and longitude are
                    // saved; a null fix leaves the cache as it was.
                    BaiduLocationCache.clearBaiduLocation(context);
                    BaiduLocationCache.saveBaiduLocation(context, geoBean.getLatitude(), geoBean.getLongitude());
                }
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent requests nothing. The application context is used because an IntentService
        // stops itself once its queued intents are handled, and the callback may fire after that.
        if (intent != null) {
            requestLocation(getApplication());
        }
    }
}
