package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device's part, under Robolectric: starts the manifest's application and its launcher
 * activity, delivers touches, keys, intents and broadcasts, starts the activities and services that
 * the app asks for, and reads the screen. It holds no app logic. Used by Start and by the tests.
 */
public class Device {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final java.util.Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private int startIds;
    private Intent picker;
    private static long uptime; // the clock at the last close
    private static File sdcard;
    private Activity pickerCaller;
    private Application app;
    /** The engine of the WebViews: page loads, link taps, the page's text. */
    private final WebEngine web = new WebEngine();
    private int toastsSeen;

    /**
     * Points the app at appHost through the test config file at the external storage root, which
     * the alpha channel reads at start-up, and the phone's proxy setting at host, the stand-in;
     * grants the permissions it asks for, as a user would, and starts the launcher activity. Call
     * before anything touches the application.
     */
    public static Device boot(String appHost, String host) throws Exception {
        // The phone's shared storage: one mount point for every run in this process,
        // emptied at each boot, so the paths that the app keeps in statics stay valid, as /sdcard does.
        if (sdcard == null) {
            sdcard = java.nio.file.Files.createTempDirectory("robolectric-sdcard").toFile();
        }
        empty(sdcard);
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        File config = new File(Environment.getExternalStorageDirectory(), "ConfigForTest_YumYum.xml");
        try (FileWriter w = new FileWriter(config)) {
            w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n    <item name=\"host\">" + appHost + "</item>\n</config>\n");
        }
        // The device's storage: mounted, 4 GB free everywhere, as a phone with room has.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // The phone's clock runs on from one run of the app to the next: statics of the
        // app that keep a time (UiHelper's double-tap guard) see time pass, never go back.
        if (SystemClock.uptimeMillis() < uptime) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(uptime - SystemClock.uptimeMillis() + 1000));
        }
        // The phone's proxy setting points at the stand-in, so the app's outside names over http
        // (the pre and beta statistics hosts) reach this machine; 127.* stays direct.
        URL proxy = new URL(host);
        System.setProperty("http.proxyHost", proxy.getHost());
        System.setProperty("http.proxyPort", String.valueOf(proxy.getPort()));
        Device device = new Device();
        Hardware.beforeApp();
        device.app = RuntimeEnvironment.getApplication();
        Hardware.install(device.app);
        ShadowStatFs.registerStats(device.app.getFilesDir().getParentFile(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(device.app.getCacheDir(), 1 << 20, 1 << 20, 1 << 20);
        PackageInfo info = device.app.getPackageManager().getPackageInfo(device.app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(device.app).grantPermissions(info.requestedPermissions);
        }
        device.network("wifi");
        // The display: a frame comes at each vsync as the clock runs, not at once on every request.
        ShadowChoreographer.setPaused(true);
        // Where graphics are native, each frame is drawn and view animations run by being drawn, as
        // on a phone, so View.onAnimationEnd comes (a pull to refresh starts its load on it; the
        // stand-in runner of Robolectric never calls it).
        if (org.robolectric.shadows.ShadowView.useRealGraphics()) {
            org.robolectric.shadows.ShadowView.setUseRealDrawTraversals(true);
            org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(device.app.getPackageName());
        device.launch(main, -1);
        device.settle(1500);
        return device;
    }

    public void perform(String line) throws Exception {
        String[] p = line.split("\\s+", 2);
        String cmd = p[0];
        String arg = p.length > 1 ? p[1] : "";
        switch (cmd) {
            case "tap": {
                View t = find(arg);
                if (!tapPart(t, arg)) {
                    touch(t, 0, 0, 0);
                }
                break;
            }
            case "doubletap":
                View v = find(arg);
                touch(v, 0, 0, 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
                touch(v, 0, 0, 0);
                break;
            case "longpress":
                // Held 1 s: past the platform's long-press timeout and the app's own text-link
                // long press (TextLinkTouchListener: tap timeout + 800 ms).
                touch(find(arg), 0, 0, 1000);
                break;
            case "swipe": {
                String[] a = arg.split("\\s+");
                View target = find(a[0]);
                int dx = 0, dy = 0;
                int w = target.getWidth() * 2 / 5, h = target.getHeight() * 2 / 5;
                switch (a.length > 1 ? a[1] : "up") {
                    case "left": dx = -w; break;
                    case "right": dx = w; break;
                    case "down": dy = h; break;
                    default: dy = -h;
                }
                touch(target, dx, dy, 0);
                break;
            }
            case "type": {
                String[] a = arg.split("\\s+", 2);
                EditText edit = (EditText) find(a[0]);
                edit.requestFocus();
                edit.setText(a.length > 1 ? a[1] : "");
                edit.setSelection(edit.getText().length());
                break;
            }
            case "ime": {
                String[] a = arg.split("\\s+");
                ((TextView) find(a[0])).onEditorAction(a.length > 1 ? Integer.parseInt(a[1]) : 3);
                break;
            }
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (!stack.isEmpty()) {
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "open":
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)), -1);
                break;
            case "broadcast": {
                String[] a = arg.split("\\s+");
                app.sendBroadcast(extras(new Intent(a[0]), a));
                break;
            }
            case "start": { // an activity of the app by name, as `am start` starts it
                String[] a = arg.split("\\s+");
                String name = a[0].startsWith(".") ? app.getPackageName() + a[0] : a[0];
                launch(extras(new Intent().setClassName(app, name), a), -1);
                break;
            }
            case "network":
                network(arg);
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                break;
            case "waitfor":
                waitFor(arg, 20000);
                break;
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "drag": {
                String[] a = arg.split("\\s+");
                Hardware.drag(find(a[0]), Integer.parseInt(a[1]));
                break;
            }
            case "shake":
                Hardware.shake(app);
                break;
            case "location":
                Hardware.location(app, arg);
                break;
            case "launch":
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), -1);
                break;
            case "notification":
                notification(arg);
                break;
            case "web":
                web.perform(arg, roots());
                break;
            case "pick":
                pick(arg);
                break;
            case "shot":
                shot(arg.isEmpty() ? "target/screen.png" : arg);
                break;
            default:
                System.out.println("?? unknown action " + cmd);
        }
    }

    /** The string extras key=value that follow the action's first word. */
    private static Intent extras(Intent intent, String[] a) {
        for (int i = 1; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            intent.putExtra(a[i].substring(0, eq), a[i].substring(eq + 1));
        }
        return intent;
    }

    /** Lets time pass until the text is in the top windows (see screen()), or the timeout ends; true when it is. */
    public boolean waitFor(String text, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!screen().contains(text)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(100);
        }
        return true;
    }

    /** Ends every activity, top first, as the process ending would. */
    private static void empty(File dir) {
        for (File f : dir.listFiles() == null ? new File[0] : dir.listFiles()) {
            empty(f);
            f.delete();
        }
    }

    public void close() {
        uptime = SystemClock.uptimeMillis();
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            requestCodes.remove(requestCodes.size() - 1);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** The device's connection: wifi, mobile or off. */
    public void network(String type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = "off".equals(type) ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                "wifi".equals(type) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(null); // drops every type's connection (the other one goes)
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * The notification shade: with no argument it prints the posted notifications, newest first,
     * numbered from 1; `notification N` taps the Nth (sends its content intent; auto-cancel ones go).
     */
    public void notification(String arg) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<StatusBarNotification> shade = new ArrayList<>(Arrays.asList(nm.getActiveNotifications()));
        Collections.sort(shade, new Comparator<StatusBarNotification>() {
            @Override
            public int compare(StatusBarNotification a, StatusBarNotification b) {
                return Long.compare(b.getNotification().when, a.getNotification().when);
            }
        });
        if (arg.isEmpty()) {
            for (int i = 0; i < shade.size(); i++) {
                Bundle extras = shade.get(i).getNotification().extras;
                System.out.println("-- notification " + (i + 1) + ": " + extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            return;
        }
        StatusBarNotification tapped = shade.get(Integer.parseInt(arg) - 1);
        if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(tapped.getTag(), tapped.getId());
        }
        if (tapped.getNotification().contentIntent != null) {
            tapped.getNotification().contentIntent.send();
        }
    }

    /** Drags from the view's centre by (dx, dy), or taps it when both are 0; holds for holdMs. */
    private void touch(View v, int dx, int dy, long holdMs) {
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + v.getWidth() / 2f, y = loc[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (holdMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        }
        int steps = dx == 0 && dy == 0 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(steps > 0 ? 10 : 50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Taps a part of a text (a link in a caption) where it is drawn, as a user taps a link; false
     * when the key is no part of the view's text.
     */
    private boolean tapPart(View v, String part) {
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        int start = text.indexOf(part);
        android.text.Layout layout = v instanceof TextView ? ((TextView) v).getLayout() : null;
        if (start < 0 || layout == null || text.trim().equals(part)) {
            return false;
        }
        TextView tv = (TextView) v;
        int mid = start + part.length() / 2, line = layout.getLineForOffset(mid);
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        float x = loc[0] + tv.getTotalPaddingLeft() - tv.getScrollX() + layout.getPrimaryHorizontal(mid);
        float y = loc[1] + tv.getTotalPaddingTop() - tv.getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long down = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** A shown view by id name, else by its text (whole, then part), topmost window first. */
    public View find(String key) {
        List<View> roots = roots();
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (int pass = 0; pass < 3; pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), key, id, pass);
                if (found != null) {
                    return found;
                }
            }
        }
        throw new IllegalArgumentException("no shown view with id or text '" + key + "'");
    }

    private View find(View v, String key, int id, int pass) {
        if (!v.isShown()) {
            return null;
        }
        if (pass == 0 && id != 0 && v.getId() == id) {
            return v;
        }
        if (pass > 0 && v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim();
            if (pass == 1 ? text.equals(key) : text.contains(key)) {
                return v;
            }
        }
        if (pass > 0 && v.getContentDescription() != null && v.getContentDescription().toString().equals(key)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, id, pass);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public void launch(Intent intent, int requestCode) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
        if (ri == null && intent.getComponent() == null) {
            System.out.println("-- no activity answers " + intent);
            if (requestCode >= 0 && !stack.isEmpty()) { // another app's picker, waiting for `pick`
                picker = intent;
                pickerCaller = top();
            }
            return;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri.activityInfo.name;
        intent.setComponent(new ComponentName(app.getPackageName(), name));
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
    }

    /** Runs the main looper in step with real time, starting and finishing what the app asks. */
    public void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        long clockEnd = SystemClock.uptimeMillis() + ms; // the app's clock runs the whole time too
        do {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            } catch (RuntimeException | Error e) {
                Hardware.uncaught(e);
            }
            frame();
            Hardware.runDownloads(app);
            try {
                web.pump(roots());
            } catch (RuntimeException | Error e) {
                Hardware.uncaught(e);
            }
            // Every start, from any context, is recorded in one queue.
            ShadowActivity.IntentForResult next;
            Intent started;
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                shadowOf(app).getNextStartedActivity(); // its twin: each start is logged in both lists
                launch(next.intent, next.requestCode);
            }
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                launch(started, -1);
            }
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    finish(i);
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end || SystemClock.uptimeMillis() < clockEnd);
    }

    private void finish(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity a = c.get();
        if (!a.isDestroyed()) {
            c.pause().stop().destroy();
        }
        if (i == stack.size() && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(new Intent().setComponent(a.getComponentName()), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
            }
            below.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : ri == null ? null : ri.serviceInfo.name;
        if (name == null) {
            return;
        }
        ServiceController<? extends android.app.Service> s = services.get(name);
        if (s != null && shadowOf(s.get()).isStoppedBySelf()) {
            s.destroy();
            s = null;
        }
        if (s == null) {
            s = Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create();
            services.put(name, s);
        }
        s.withIntent(intent).startCommand(0, ++startIds);
    }

    public void print(String action) {
        System.out.println("== after '" + action + "': " + (stack.isEmpty() ? "(no activity)" : top().getClass().getName()));
        System.out.print(screen(true));
        // Toasts are no window here: the one shown since the last print.
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = org.robolectric.shadows.ShadowToast.shownToastCount();
            String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
            View view = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
            if (toast == null && view != null) { // a toast with a view of its own
                StringBuilder b = new StringBuilder();
                texts(view, b, false);
                toast = b.toString().replaceAll("(?m)^\\s*(\\[\\w+\\] )?", "").replace('\n', ' ').trim();
            }
            System.out.print(toast == null ? "" : "   (toast) " + toast + "\n");
        }
    }

    /**
     * The display's frame: drawing a window calls computeScroll on each shown view, which
     * moves the views that scroll with a Scroller (a pager's smooth scroll). Nothing is painted.
     */
    private void frame() {
        for (View root : roots()) {
            computeScroll(root);
        }
    }

    private static void computeScroll(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.computeScroll();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Another app's picker: an intent started for result that no activity of the app
     * answers (ACTION_GET_CONTENT for an image, ACTION_PICK) stays open until the user picks a file
     * there; `pick FILE` answers it as the picker app does: RESULT_OK with the file's URI.
     */
    private void pick(String path) {
        if (picker == null) {
            throw new IllegalStateException("no picker is open");
        }
        Intent picked = picker;
        picker = null;
        shadowOf(pickerCaller).receiveResult(picked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    /**
     * The texts of the top activity's window and the windows over it, one a line, each with its
     * view's id name, also those scrolled or paged off the screen; not those of the activities
     * beneath.
     */
    public String screen() {
        return screen(false);
    }

    /** The texts in the top windows; only those that lie on the screen when onScreen. */
    private String screen(boolean onScreen) {
        StringBuilder b = new StringBuilder();
        for (View root : roots()) {
            if (!beneath(root)) {
                texts(root, b, onScreen);
            }
        }
        return b.toString();
    }

    /** A window of an activity under the top one: its own window, or a dialog or popup it opened. */
    private boolean beneath(View root) {
        Context c = root.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        for (int i = 0; i < stack.size() - 1; i++) {
            Activity a = stack.get(i).get();
            if (c == a || root == a.getWindow().peekDecorView()) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the view and its children that are visible; on screen only, when onScreen. */
    private void texts(View v, StringBuilder b, boolean onScreen) {
        if (onScreen ? !v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()) : v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.webkit.WebView) {
            web.describe((android.webkit.WebView) v, b);
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                String id = v.getId() > 0 ? name(v.getId()) : "";
                b.append("   ").append(id.isEmpty() ? "" : "[" + id + "] ").append(t.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), b, onScreen);
            }
        }
    }

    private String name(int id) {
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    /** Saves a PNG of the screen: every shown window, dialogs centred over the activity. */
    public void shot(String path) throws Exception {
        List<View> shown = new ArrayList<>();
        for (View root : roots()) {
            if (root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                shown.add(root);
            }
        }
        View base = shown.isEmpty() ? top().getWindow().getDecorView() : shown.get(0);
        Bitmap b = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        for (View root : shown) {
            canvas.save();
            canvas.translate((base.getWidth() - root.getWidth()) / 2f, root.getHeight() < base.getHeight() ? (base.getHeight() - root.getHeight()) / 2f : 0);
            blankSurfaces(root);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- saved " + new File(path).getAbsolutePath());
    }

    /**
     * A video surface (TextureView) drawn in software comes from a cache that nothing clears, so
     * it showed as a white block over the texts; a surface the player stand-in draws no frame
     * into shows black.
     */
    private static void blankSurfaces(View v) {
        if (v instanceof android.view.TextureView) {
            v.setDrawingCacheBackgroundColor(android.graphics.Color.BLACK);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                blankSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
