/*
 * Stand-in for the MTPermission library, over the platform's permission check and request:
 * bind(target).requestCode(n).permissions(...).request(context) asks for the permissions through
 * the target (an activity or a support fragment); the target hands the result to
 * onRequestPermissionsResult, which runs the receivers' methods annotated with that request code.
 */
package com.renvozo.mtpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MTPermission {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasPermission(Context context, String[] permissions) {
        Context c = context != null ? context : appContext;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request bind(Object target) {
        return new Request(target);
    }

    /**
     * The listener argument is not used (callers pass null); the receivers' annotated methods are.
     */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions,
                                                  int[] grantResults, Object listener, Object... receivers) {
        ArrayList<String> denied = new ArrayList<>();
        boolean neverAsk = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                neverAsk |= !shouldShowRationale(target, permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            dispatch(receivers, PermissionGranded.class, requestCode, null);
        } else {
            dispatch(receivers, neverAsk ? PermissionNoShowRationable.class : PermissionDined.class,
                    requestCode, denied.toArray(new String[denied.size()]));
        }
    }

    private static boolean shouldShowRationale(Object target, String permission) {
        if (target instanceof Fragment) {
            return ((Fragment) target).shouldShowRequestPermissionRationale(permission);
        } else if (target instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) target, permission);
        }
        return false;
    }

    private static void dispatch(Object[] receivers, Class<? extends Annotation> type, int requestCode, String[] denied) {
        if (receivers == null) {
            return;
        }
        for (Object receiver : receivers) {
            if (receiver == null) {
                continue;
            }
            for (Method method : receiver.getClass().getMethods()) {
                Annotation a = method.getAnnotation(type);
                int code = a instanceof PermissionGranded ? ((PermissionGranded) a).value()
                        : a instanceof PermissionDined ? ((PermissionDined) a).value()
                        : a instanceof PermissionNoShowRationable ? ((PermissionNoShowRationable) a).value() : -1;
                if (a == null || code != requestCode) {
                    continue;
                }
                try {
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(receiver, (Object) denied);
                    } else {
                        method.invoke(receiver);
                    }
                } catch (Exception e) {
                    Log.e("MTPermission", "cannot run " + method, e);
                }
            }
        }
    }

    public static class Request {
        private final Object target;
        private int requestCode;
        private String[] permissions = new String[0];

        Request(Object target) {
            this.target = target;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Already granted: the granted methods run at once. Otherwise the target asks the user.
         */
        public void request(Context context) {
            if (hasPermission(context, permissions)) {
                dispatch(new Object[]{target}, PermissionGranded.class, requestCode, null);
            } else if (target instanceof Fragment) {
                ((Fragment) target).requestPermissions(permissions, requestCode);
            } else if (target instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) target, permissions, requestCode);
            }
        }
    }
}
