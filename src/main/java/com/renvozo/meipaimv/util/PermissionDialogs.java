/*
 * Shows alert dialogs that tell the user the phone-state, storage or camera permission is missing.
 * Each has a cancel button and a button that opens the app's details page in system settings.
 * Every method posts its work to the given handler and checks the activity and fragment manager
 * only when the runnable runs, so the dialog is built only if the activity is not finishing at
 * that moment. The WithExit variants can finish the activity from either button, while the
 * phone-state dialog reports its cancel button through a callback instead.
 */
package com.renvozo.meipaimv.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;

public class PermissionDialogs {

    /**
     * Called only when the user presses cancel on the phone-state dialog; opening settings does
     * not call it.
     */
    public interface PermissionDialogCallback {
        void onCancel();
    }

    /**
     * 读写缺磁盘缺少权限
     */
    public static void showStoragePermissionLost(Handler handler,
            final Activity activity,
            final FragmentManager fragmentManager) {
        // Same dialog with exiting turned off, so neither button finishes the activity.
        showStoragePermissionLostWithExit(handler, activity, fragmentManager, false);
    }

    public static void showPhoneStatePermissionLost(Handler handler,
            final Activity activity,
            final FragmentManager fragmentManager,
            final PermissionDialogCallback callback) {
        // Without a handler there is no thread to post to, and nothing is shown.
        if (handler == null) {
            return;
        }

        // The dialog is built later on the handler's thread, so this method returns before
        // anything is shown.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Checked inside run rather than before posting, because the activity may start
                // finishing between the post and its execution.
                if (activity == null
                    || fragmentManager == null
                    || activity.isFinishing()) {
                    return;
                }
                CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(
                        activity);
                builder.setMessage(R.string.read_phone_state_permission_lost_tips)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel,
                                new CommonAlertDialogFragment.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        if (callback != null) {
                                            callback.onCancel();
                                        }
                                    }
                                })
                        .setPositiveButton(R.string.goto_open,
                                new CommonAlertDialogFragment.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        // Opens the settings details page for this application's
                                        // package, addressed as package: plus the package name,
                                        // where the user can grant the permission.
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:"
                                                            + BaseApplication
                                                                .getApplication()
                                                                .getPackageName());
                                        intent.setData(uri);
                                        // Started for a result with request code 1024. All three
                                        // dialogs use that same code, so the activity's result
                                        // handler cannot tell them apart by code.
                                        activity.startActivityForResult(intent, 1024);
                                    }
                                });
                // Shown under a tag of its own, distinct from the storage and camera dialog tags.
                builder.create().show(fragmentManager, "READ_PHONE_STATE_LOST_TAG");
            }
        });
    }

    /**
     * 读写缺磁盘缺少权限
     */
    public static void showStoragePermissionLostWithExit(Handler handler,
            final Activity activity,
            final FragmentManager fragmentManager,
            final boolean exitByCancelButton) {
        // No handler, no dialog.
        if (handler == null) {
            return;
        }

        // Same posting and liveness check as the phone-state dialog, with the storage message.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (activity == null
                    || fragmentManager == null
                    || activity.isFinishing()) {
                    return;
                }
                CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(
                        activity);
                builder.setMessage(R.string.write_extenal_storage_permission_lost_tips)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel,
                                new CommonAlertDialogFragment.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        // With exitByCancelButton set, cancel closes the screen
                                        // instead of leaving it open without the permission.
                                        if (exitByCancelButton) {
                                            activity.finish();
                                        }
                                    }
                                })
                        .setPositiveButton(R.string.goto_open,
                                new CommonAlertDialogFragment.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:"
                                                            + BaseApplication
                                                                .getApplication()
                                                                .getPackageName());
                                        intent.setData(uri);
                                        activity.startActivityForResult(intent, 1024);
                                        // In exit mode the activity is finished right after the
                                        // settings page is launched, so this screen is not
                                        // returned to afterwards.
                                        if (exitByCancelButton) {
                                            activity.finish();
                                        }
                                    }
                                });
                builder.create().show(fragmentManager, "EXTENAL_STORAGE_LOST_TAG");
            }
        });
    }

    /**
     * 相机缺少权限
     */
    public static void showCameraPermissionLost(Handler handler,
            final Activity activity,
            final FragmentManager fragmentManager) {
        // Camera dialog without exiting: neither button finishes the activity.
        showCameraPermissionLostWithExit(handler, activity, fragmentManager, false);
    }

    /**
     * 相机缺少权限
     */
    public static void showCameraPermissionLostWithExit(Handler handler,
            final Activity activity,
            final FragmentManager fragmentManager,
            final boolean exitByCancelButton) {
        // A null handler means nothing is posted or shown.
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                // Same deferred liveness check as the other dialogs.
                if (activity == null
                    || fragmentManager == null
                    || activity.isFinishing()) {
                    return;
                }
                CommonAlertDialogFragment.AlertDialogBuilder builder = new CommonAlertDialogFragment.AlertDialogBuilder(
                        activity);
                builder.setMessage(R.string.camera_permission_lost_tips)
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel,
                                new CommonAlertDialogFragment.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        // Exit mode only: cancel finishes the activity.
                                        if (exitByCancelButton) {
                                            activity.finish();
                                        }
                                    }
                                })
                        .setPositiveButton(R.string.goto_open,
                                new CommonAlertDialogFragment.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:"
                                                            + BaseApplication
                                                                .getApplication()
                                                                .getPackageName());
                                        intent.setData(uri);
                                        activity.startActivityForResult(intent, 1024);
                                        // As with storage, exit mode finishes the activity after
                                        // opening settings.
                                        if (exitByCancelButton) {
                                            activity.finish();
                                        }
                                    }
                                });
                // Tag distinct from the phone-state and storage dialogs.
                builder.create().show(fragmentManager, "CAMERA_LOST_TAG");
            }
        });
    }

}
