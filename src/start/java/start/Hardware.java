package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's parts that Robolectric leaves out, for Device: the platform's handler of uncaught
 * exceptions, an accelerometer, a location fix, the download provider and a slow drag. No app logic.
 */
final class Hardware {

    /** Android's default handler ends the app: on the main thread the error goes on to the caller. */
    private static final Thread.UncaughtExceptionHandler PLATFORM = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            System.out.println("-- FATAL EXCEPTION in " + t.getName() + ": " + e);
            if (t == Looper.getMainLooper().getThread()) {
                if (e instanceof Error) {
                    throw (Error) e;
                }
                throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
            }
        }
    };

    private Hardware() {
    }

    /** Before the application is made, as Android sets its handler before the app starts. */
    static void beforeApp() {
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM);
    }

    /** An accelerometer and the system's download provider package. */
    static void install(Application app) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(app.getPackageManager()).installPackage(downloads);
    }

    /** An exception thrown on the main thread goes to the default handler, as Android's looper does. */
    static void uncaught(Throwable e) {
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        (h != null ? h : PLATFORM).uncaughtException(Thread.currentThread(), e);
    }

    /** A slow drag by dy pixels (up when positive) that stops before the finger lifts: a scroll with no fling. */
    static void drag(View v, int dy) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f + dy / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i < 20 ? 20 : 300));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - dy * Math.min(i, 19) / 19f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - dy, 0));
    }

    /** A hard shake: acceleration of three times gravity on each axis. */
    static void shake(Application app) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float g = 3 * SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{g, g, g}).build());
    }

    /** The device gets a fix ("LAT LNG") from its GPS and network providers: listeners hear it, it becomes the last known. */
    static void location(Application app, String arg) {
        String[] a = arg.split("\\s+");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(Double.parseDouble(a[0]));
            fix.setLongitude(Double.parseDouble(a[1]));
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(fix);
        }
    }

    /** The download provider: fetches each queued download to its file, showing its progress, then announces it. */
    static void runDownloads(Application app) {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> ids = new ArrayList<>();
        Cursor c = dm.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            ids.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        c.close();
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
            if (r.getStatus() == DownloadManager.STATUS_SUCCESSFUL || r.getStatus() == DownloadManager.STATUS_FAILED || r.getDestination() == null) {
                continue;
            }
            r.setStatus(DownloadManager.STATUS_FAILED);
            File file = new File(r.getDestination().getPath());
            file.getParentFile().mkdirs();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    r.setTotalSize(conn.getContentLength());
                    byte[] buffer = new byte[8192];
                    for (int n, shown = -1; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        r.setBytesSoFar(r.getBytesSoFar() + n);
                        int quarter = r.getTotalSize() > 0 ? (int) (r.getBytesSoFar() * 4 / r.getTotalSize()) : 0;
                        if (quarter != shown) {
                            shown = quarter;
                            System.out.println("-- download " + id + ": " + r.getBytesSoFar() + "/" + r.getTotalSize() + " bytes");
                        }
                    }
                }
                r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                System.out.println("-- download " + id + " done: " + file);
            } catch (IOException e) {
                System.out.println("-- download " + id + " failed: " + e);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }
}
