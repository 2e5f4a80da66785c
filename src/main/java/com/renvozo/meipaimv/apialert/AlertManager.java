/*
 * Takes pushed alert JSON, drops an alert whose id equals the last one recorded in shared
 * preferences, and posts it to the main thread as a toast-style message or an image dialog. Toasts
 * take one of three paths, chosen by OS version, ROM and whether notifications are enabled.
 * Dialogs appear on the top activity unless that page opts out. The id of a shown alert is saved
 * so a repeated push is ignored, and one static tracker reports show, click and close for the
 * current dialog.
 */
package com.renvozo.meipaimv.apialert;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.preferences.SharedPreferencesUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.dialog.BaseImageDialog;
import com.renvozo.meipaimv.dialog.ImageDialogConfig;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.statistics.DialogBackKeyListener;
import com.renvozo.meipaimv.util.ActivityTracker;
import com.renvozo.meipaimv.util.GsonUtils;
import com.renvozo.meipaimv.util.ToastUtils;
import com.renvozo.pushkit.PushKitHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

public class AlertManager {

    /**
     * Bound to the main looper, so alerts posted from handleApiAlertJson and the TopToastDialog
     * timeout run on the UI thread whatever thread calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null when no activity is on top, the top one is finishing, or it is not a
     * FragmentActivity, so callers must check before using its fragment manager.
     */
    @Nullable
    public static FragmentActivity getTopFragmentActivity() {
        final FragmentActivity result;
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof FragmentActivity) {
            result = (FragmentActivity) activity;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Only one id is kept: each call overwrites the previous one, so isAlertShown recognises only
     * the most recently shown alert.
     */
    public static void saveShownAlertId(long id) {
        SharedPreferencesUtils.putLong("APIAlertManager","SP_SHOWN_ALERT_ID",id);
    }

    public static void showAlert(final AlertBean alert) {
        // Before Android N on non-MIUI, non-Xiaomi devices the alert is drawn as a window overlay;
        // otherwise a system toast is used if notifications are enabled, and failing that a
        // full-screen dialog on the top activity. alert.duration is in seconds, so 3 becomes 3000
        // ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isMiuiRom()
            && !isXiaomiDevice() ) {
            Debug.info("APIAlertManager","showToastAlert use WindowToast");
            new WindowToast(BaseApplication.getApplication())
                    .setMessageWithDuration(alert.content, alert.duration * 1000)
                    .show();
        } else if(PushKitHelper.isNotificationEnabled(BaseApplication.getApplication())) {
            Debug.info("APIAlertManager","showToastAlert use ToastTextView");
            ToastUtils.ToastConfig config = new ToastUtils.ToastConfig();
            config.text = alert.content;
            config.layoutRes = R.layout.api_alert_toast;
            config.gravity = Gravity.FILL;
            config.hideIcon = true;
            config.duration = Toast.LENGTH_LONG;

            ToastUtils.showToast(BaseApplication.getApplication(), config);
        } else {
            Debug.info("APIAlertManager","showToastAlert use TopToastDialog");
            FragmentActivity fragmentActivity = getTopFragmentActivity();
            if (fragmentActivity != null) {
                final TopToastDialog dialog = TopToastDialog.createInstance(alert);
                dialog.show(fragmentActivity.getSupportFragmentManager(), "TopToastDialog");
                // Removes the dialog after the alert's duration, for example 5 s → 5000 ms, unless
                // the user has already tapped it away.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, alert.duration * 1000);
            }
        }

        // Recorded after whichever branch ran, including when the dialog branch found no activity,
        // so this id is later rejected by isAlertShown.
        saveShownAlertId(alert.id);
    }

    public static void handleApiAlertJson(@NonNull String jsonStr) {
        APIAlertBean apiAlertBean = null;

        try {
            // The payload arrives URL-encoded, so it is decoded before Gson parses it; on either
            // caught error the bean stays null and nothing is shown.
            String json = URLDecoder.decode(jsonStr, "UTF-8");
            apiAlertBean = GsonUtils.getGson().fromJson(json, APIAlertBean.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }

        if (apiAlertBean != null) {
            try {
                final AlertBean alert = apiAlertBean.msg;

                // Compared with the single stored id (default -1), so an alert is skipped only if
                // it was the last one shown.
                if (isAlertShown(apiAlertBean.id)) {
                    Debug.info("APIAlertManager", "alert " + apiAlertBean.id + " has shown");
                } else if (alert != null) {
                    // The id is on the outer bean, so it is copied into the inner message for
                    // showAlert and showDialogAlert to save.
                    alert.id = apiAlertBean.id;
                    // Type 1 goes to the toast path and type 3 to the image dialog; any other type
                    // is ignored and its id is not recorded.
                    switch (apiAlertBean.type) {
                        case 1:  // TOAST
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showAlert(alert);
                                }
                            });
                            break;
                        case 3: // DIALOG
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showDialogAlert(alert);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable e) {
                // Only guards the checks and posting here; the posted runnables run later, outside
                // this try.
                e.printStackTrace();
            }
        }
    }

    public static boolean isXiaomiDevice() {
        // Exact, case-sensitive match on the manufacturer string the device reports.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean isAlertShown(long id) {
        return id == SharedPreferencesUtils.getLong("APIAlertManager", "SP_SHOWN_ALERT_ID", -1L);
    }

    private static void showDialogAlert(final AlertBean alert) {
        Debug.info("APIAlertManager", "showDialogAlert");
        if(alert == null){
            Debug.info("APIAlertManager", "alert in null");
            return ;
        }

        // Same conditions as getTopFragmentActivity, since the dialog needs a live
        // FragmentActivity for its fragment manager.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing() && activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            // openType 为 1 或 2 的页面不弹窗
            if (fragmentActivity instanceof BaseActivity) {
                int openType = ((BaseActivity) activity).getOpenType();
                if (openType == 1 || openType == 2) {
                    Debug.e("APIAlertManager", "do not alert, openType = " + openType + " class=" + activity.getClass().getName());
                    return;
                }
            }

            // 实现 AlertIgnorable 的页面不弹窗
            if (fragmentActivity instanceof AlertIgnorable) {
                Debug.e("APIAlertManager", "do not alert, fragmentActivity impl APIAlertDialogIgnorable class=" + fragmentActivity.getClass().getName());
                return;
            }

            String tag = "PollingDialog";
            // The same tag is given to the builder below; if a fragment under it is already
            // attached, this alert is dropped rather than stacked.
            Fragment fragmentByTag = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);

            if (fragmentByTag != null && fragmentByTag.isAdded()) {
                Debug.info("APIAlertManager", "fragmentByTag added");
                return;
            }

            Debug.info("APIAlertManager", "will show dialog on " + activity.getClass().getName());

            ImageDialogConfig.Builder builder = new ImageDialogConfig.Builder(fragmentActivity)
                    .setPic(alert.pic)
                    .setBtn(alert.btn)
                    .setScheme(alert.scheme)
                    .setTag(tag);

            ImageDialogConfig imageDialogConfig = builder.build();

            // Listeners report through the static dialogTracker, which is null until the
            // customizer below sets it, so each callback checks it first.
            imageDialogConfig.setGoListener(new ImageDialogConfig.GoClickListener() {
                @Override
                public void onGoClick(View view) {
                    if (dialogTracker != null) {
                        dialogTracker.reportGoClick();
                    }
                }
            });

            imageDialogConfig.setCloseListener(new ImageDialogConfig.CloseClickListener() {
                @Override
                public void onCloseClick(View view) {
                    if (dialogTracker != null) {
                        dialogTracker.reportClose();
                    }
                }
            });

            imageDialogConfig.setShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (dialogTracker != null) {
                        dialogTracker.reportShow();
                        // The id is saved only when a tracker exists at show time.
                        AlertManager.saveShownAlertId(alert.id);
                    }
                }
            });

            imageDialogConfig.setCustomizer(new ImageDialogConfig.DialogCustomizer() {
                @Override
                public void customize(BaseImageDialog dialog) {
                    // Replaces any tracker left from an earlier dialog, as all alerts share this
                    // one slot.
                    dialogTracker = new DialogBackKeyListener(dialog);
                }
            });

            imageDialogConfig.setCloseListener(new ImageDialogConfig.CloseClickListener() {
                @Override
                public void onCloseClick(View view) {
                    if (dialogTracker != null) {
                        dialogTracker.reportClose();
                    }
                    // Cleared after reporting, so later callbacks see null and report nothing
                    // until a new dialog's customizer sets it again.
                    dialogTracker = null;
                }
            });

            imageDialogConfig.show();
        } else {
            Debug.info("APIAlertManager", "activity state illegal");
        }
    }

    /**
     * Static and shared: at most one dialog alert is tracked at a time, read by the listener
     * callbacks in showDialogAlert.
     */
    private static DialogBackKeyListener dialogTracker;

    public static boolean isMiuiRom() {
        // Reads the hidden SystemProperties.get through reflection and treats a non-empty value
        // for the MIUI version key as MIUI; any reflection failure leaves the result false.
        boolean result = false;
        Class<?> c;

        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            String miuiName = (String) get.invoke(c, "ro.miui.ui.version.name");

            if (!TextUtils.isEmpty(miuiName)) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
