/*
 * Stand-in for the Baidu location client. A request is answered on the main thread with the
 * platform's last known fix (GPS first, then network), or with a no-fix result (type 62).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Options are ignored here, while the Baidu client applies them, such as the scan span and the
     * timeout.
     */
    public void a(LocationClientOption option) {
    }

    /** registerLocationListener */
    public void a(BDLocationListener listener) {
        this.listener = listener;
    }

    /** isStarted */
    public boolean b() {
        return started;
    }

    /** start */
    public void c() {
        started = true;
    }

    /** stop */
    public void d() {
        started = false;
    }

    /** requestLocation */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocationListener l = listener;
                if (started && l != null) {
                    l.a(locate());
                }
            }
        });
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = null;
            try {
                location = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException ignored) {
            }
            if (location != null) {
                result.locType = LocationManager.GPS_PROVIDER.equals(provider) ? 61 : 161;
                // Coordinates pass on as the platform reports them, unconverted, whereas Baidu
                // converts a fix into the coordinate type set in the options.
                result.latitude = location.getLatitude();
                result.longitude = location.getLongitude();
                result.radius = location.getAccuracy();
                result.speed = location.getSpeed();
                result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
                break;
            }
        }
        return result;
    }
}
