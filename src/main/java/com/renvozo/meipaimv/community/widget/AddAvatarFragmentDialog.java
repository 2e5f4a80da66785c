/*
 * Dialog fragment that lets the user pick a new avatar from the album or the camera, crops it and
 * hands the cropped file path to an OnAvatarPathListener. A list click goes through
 * choiceListener: the album choice starts a content picker (result 102) and then asks for storage
 * permission, while the camera choice asks for camera permission first and then starts capture
 * (result 100). MTPermission routes permission outcomes to the annotated methods whose numbers
 * match albumRequestCode and cameraRequestCode. Both paths meet in handleImagePath, which starts
 * CropImageActivity (result 101); that result goes to the listener before the dialog closes, and a
 * cancelled result at any step also closes it.
 */
package com.renvozo.meipaimv.community.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.community.editor.CropImageActivity;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.framework.R;
import com.renvozo.meipaimv.util.PermissionDialogs;
import com.renvozo.meipaimv.util.StoragePaths;
import com.renvozo.meipaimv.util.StorageUtils;
import com.renvozo.meipaimv.util.UriPathUtils;
import com.renvozo.meipaimv.util.UriUtils;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.scheme.util.FileUtils;

import java.io.File;

/**
 * 头像更换类
 */
public class AddAvatarFragmentDialog extends CommonAlertDialogFragment {
    // 拍照
    private String cameraPhotoPath = StoragePaths.getExternalCachePath() + "/cameraPhoto.avatar";
    // 头像剪切后
    private String avatarFilePath = StoragePaths.getExternalCachePath() + "/" + System.currentTimeMillis() + ".avatar";

    /**
     * Values 1 and 2 are the MTPermission request codes and equal the numbers on the camera and
     * album permission annotations below; activity results use 100 to 102.
     */
    private final int cameraRequestCode = 1;//拍照
    private final int albumRequestCode = 2;//相册

    private final int pickRequestCode = 3;
    private final int cropRequestCode = 4;
    private final int resultRequestCode = 5;

    private UserApi apiClient = null;
    public static final String TAG = AddAvatarFragmentDialog.class.getName();
    private TextView titleView;
    private TextView neutralButton;
    private ListView listView;
    private int titleResId;
    private int[] choiceParams;
    /**
     * Holds the album picker's result while storage permission is requested, so albumGranded can
     * read its URI afterwards.
     */
    private Intent pendingResultIntent = null;
    /**
     * Main-thread handler passed to PermissionDialogs; onDestroy clears anything still posted to
     * it.
     */
    private Handler handler = new Handler();

    /**
     * Builds the dialog with the change-avatar title and two choices in a fixed order, album then
     * camera. choiceListener relies on that order, with position 0 meaning album and 1 meaning
     * camera.
     */
    public static AddAvatarFragmentDialog newInstance() {
        final AddAvatarFragmentDialog dialogFragment = new AddAvatarFragmentDialog();
        final Bundle arguments = new Bundle();
        final int title = R.string.change_avatar;
        final int[] choices = new int[2];
        choices[0] = R.string.user_album;
        choices[1] = R.string.take_photo;
        arguments.putInt("EXTRA_KEY_TITLE", title);
        arguments.putIntArray("EXTRA_KEY_CHOICE_PARAMS", choices);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    CommonAlertDialogFragment.ButtonClickListener choiceListener = new CommonAlertDialogFragment.ButtonClickListener() {

        @Override
        public void onClick(final int choicePos) {
            // Free space is checked before either choice, since both paths write image files; with
            // too little space it shows a toast and closes the dialog.
            if (!StorageUtils.hasEnoughSpace(50)) {
                showToastResId(R.string.sdcard_unenough);
                dismiss();
                return;
            }
            switch (choicePos) {
                case 0:
                    final Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    try {
                        // If the picker cannot start, for example when no app handles image
                        // content, the failure is only logged and the dialog stays open.
                        startActivityForResult(intent, 102);
                    } catch (Exception e) {
                        Debug.printStackTrace(e);
                    }
                    break;
                // Camera capture waits for CAMERA permission; a grant arrives in cameraGranded and
                // a refusal in cameraDined or cameraNoShow.
                case 1:
                    // 拍照
                    MTPermission.bind(AddAvatarFragmentDialog.this)
                            .requestCode(cameraRequestCode)
                            .permissions(Manifest.permission.CAMERA)
                            .request(BaseApplication.getApplication());
                    break;
            }
        }
    };


    /**
     * Read from the arguments in onCreateDialog; newInstance does not put these keys, so they read
     * back as 0 and false.
     */
    private long avatarId;

    private int avatarPosition;

    private boolean uploadFirst;

    private ChoiceAdapter choiceAdapter;

    public void setPathListener(OnAvatarPathListener pathListener) {
        this.pathListener = pathListener;
    }

    private OnAvatarPathListener pathListener;

    /**
     * Called from onCreateDialog after listView is found; each row click forwards its position to
     * choiceListener.
     */
    private void setupListView() {
        if (listView != null) {
            choiceAdapter = new ChoiceAdapter(choiceParams);
            listView.setAdapter(choiceAdapter);
            if (choiceListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        choiceListener.onClick(position);
                    }

                });
            }
        }
    }

    /**
     * Resolves the choice string resource ids to text once, on construction, and shows one row per
     * label.
     */
    private class ChoiceAdapter extends BaseAdapter {

        private String[] labels;
        private LayoutInflater inflater;

        public ChoiceAdapter(int[] choiceParams) {
            String[] labels = new String[choiceParams.length];
            for (int i = 0; i < choiceParams.length; i++) {
                labels[i] = getString(choiceParams[i]);
            }
            this.labels = labels;
            inflater = (LayoutInflater) BaseApplication.getApplication().getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // New rows keep their TextView in the tag, so recycled rows skip the findViewById
            // lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_alert_listview_row, null);
                textView = (TextView) convertView.findViewById(R.id.tv_dialog_alert_listview_row);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }
            int leftMargin = textView.getPaddingLeft();
            // The first row gets the top-corner background; every later row gets the plain item
            // one.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.btn_dialog_top_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.btn_dialog_item_selector);
            }
            textView.setText(labels[position]);
            return convertView;
        }

    }

    /**
     * Validates a picked or captured image path and starts cropping. The checks run in order:
     * storage mounted, path non-empty, then FileUtils.isValidFile. Each failure only shows a toast
     * and leaves the dialog open.
     */
    private void handleImagePath(final String filePath) {

        if (!StorageUtils.isExternalStorageMounted()) {
            showToastResId(R.string.storagecard_inavailabel_loadpic_failed);
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            showToastResId(R.string.fail2loadpic_error);
            return;
        }
        if (FileUtils.isValidFile(filePath)) {
            // cameraPhotoPath now holds the crop source, whether it came from the camera or the
            // album.
            cameraPhotoPath = filePath;
            // 进行裁剪操作
            final Intent intent = new Intent(getActivity(), CropImageActivity.class);
            intent.putExtra("ori_path", cameraPhotoPath);
            intent.putExtra("save_path", avatarFilePath);
            // The crop writes to avatarFilePath, and its result comes back as request 101 in
            // onActivityResult.
            startActivityForResult(intent, 101);
        } else {
            showToastResId(R.string.fail2loadpic_error);
        }
    }

    /**
     * Toasts use the application context, so they do not depend on this fragment's activity.
     */
    public void showToastResId(int resId) {
        showToast(BaseApplication.getApplication().getResources().getString(resId));
    }

    /**
     * 显示指定内容的Toast
     */
    public void showToast(final CharSequence tip) {
        showToastWithDuration(tip, Toast.LENGTH_SHORT);
    }

    /**
     * 显示指定内容的Toast
     */
    public void showToastWithDuration(final CharSequence tip, final int duration) {
        final Context context = BaseApplication.getApplication().getApplicationContext();
        final Toast toast = Toast.makeText(context, tip, duration);
        toast.show();
    }

    @PermissionDined(2)
    public void albumDined(String[] permission) {
        PermissionDialogs.showStoragePermissionLost(handler, getActivity(), getChildFragmentManager());
    }

    @PermissionGranded(2)
    public void albumGranded() {
        // Resolving the URI needs both the stored result and a live activity; if either is missing
        // the grant is ignored.
        if (pendingResultIntent == null || getActivity() == null) {
            return;
        }
        // UriPathUtils turns the returned URI into a file path. When it yields nothing, the URI's
        // own path is tried instead, and a null URI ends the flow without a message.
        String path = UriPathUtils.getPath(getActivity(), pendingResultIntent.getData());
        if (!TextUtils.isEmpty(path)) {
            handleImagePath(path);
        } else {
            Uri uri = pendingResultIntent.getData();
            if (uri != null) {
                System.gc();
                handleImagePath(uri.getPath());
            }
        }
    }

    @PermissionNoShowRationable(2)
    public void albumNoShow(String[] permissions) {
        PermissionDialogs.showStoragePermissionLost(handler, getActivity(), getChildFragmentManager());
    }

    @PermissionDined(1)
    public void cameraDined(String[] permission) {
        PermissionDialogs.showCameraPermissionLost(handler, getActivity(), getChildFragmentManager());
    }

    @PermissionGranded(1)
    public void cameraGranded() {
        // Capture starts only while external storage is mounted, since the photo goes to
        // cameraPhotoPath; when it is unmounted nothing happens.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            final Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE", null);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The output URI makes the camera app save the photo to cameraPhotoPath, and case 100
            // reads that file rather than the returned intent.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getFileUri(BaseApplication.getApplication(),
                    new File(cameraPhotoPath)));
            try {
                startActivityForResult(getImageByCamera, 100);
            } catch (Exception e) {
                Debug.printStackTrace(e);
            }
        }
    }

    @PermissionNoShowRationable(1)
    public void cameraNoShow(String[] permission) {
        PermissionDialogs.showCameraPermissionLost(handler, getActivity(), getChildFragmentManager());
    }

    @Override
    public void dismiss() {
        // Dismissing is skipped once the fragment is detached. Any exception from dismissing, such
        // as an IllegalStateException after state save, is logged rather than thrown.
        if (!isDetached()) {
            try {
                super.dismiss();
            } catch (IllegalStateException e) {
                Debug.logException(e);
            } catch (Exception e) {
                Debug.logException(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from the picker, camera or crop screen closes the whole dialog; result codes
        // other than OK and CANCELED are ignored.
        if (resultCode == Activity.RESULT_CANCELED) {
            dismiss();
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // 拍照
                    handleImagePath(cameraPhotoPath);
                    break;
                case 101:
                    // Only save_path is used. A non-null value goes to pathListener, otherwise a
                    // format error is shown, and the dialog closes either way.
                    final String stringExtra1 = data.getStringExtra("save_path");
                    data.getStringExtra("compressed_path");// 压缩后路径
                    if (stringExtra1 != null) {
                        if (pathListener != null) {
                            pathListener.onAvatarPicked(stringExtra1);
                        }
                    } else {
                        showToastResId(R.string.fail2loadpic_format_error);
                    }
                    dismiss();
                    break;
                case 102:
                    // 选择相册
                    pendingResultIntent = data;
                    MTPermission.bind(AddAvatarFragmentDialog.this)
                            .requestCode(albumRequestCode)
                            .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .request(BaseApplication.getApplication());
                    break;
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        apiClient = new UserApi(AccountHelper.getOauthBean());

        final Bundle arguments = getArguments();
        this.avatarId = arguments.getLong("EXTRA_KEY_AVATAR_ID");
        this.avatarPosition = arguments.getInt("EXTRA_KEY_AVATAR_POSITION");
        this.titleResId = arguments.getInt("EXTRA_KEY_TITLE");
        this.choiceParams = arguments.getIntArray("EXTRA_KEY_CHOICE_PARAMS");
        this.uploadFirst = arguments.getBoolean("EXTRA_KEY_UPLOAD_FIRST");

        final BaseApplication baseApplication = BaseApplication.getApplication();
        final Context applicationContext = baseApplication.getApplicationContext();
        final LayoutInflater inflater = (LayoutInflater) applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_alert, null, false);
        this.titleView = (TextView) view.findViewById(R.id.title);

        this.neutralButton = (TextView) view.findViewById(R.id.btn_neutral);
        this.listView = (ListView) view.findViewById(R.id.lv_dialog_alert);
        // The title's top margin from the layout is split evenly between top and bottom; for
        // example, 20 px becomes 10 px on each side.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        int topMargin = layoutParams.topMargin;
        layoutParams.topMargin = topMargin / 2;
        layoutParams.bottomMargin = topMargin / 2;
        titleView.setLayoutParams(layoutParams);
        titleView.setText(titleResId);
        neutralButton.setVisibility(View.VISIBLE);
        neutralButton.setBackgroundResource(R.drawable.btn_dialog_last_in_listview_selector);
        neutralButton.setText(getString(R.string.cancel));
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView.setVisibility(View.VISIBLE);
        // setupListView needs listView and choiceParams, both assigned above.
        setupListView();

        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        // The dialog is 280 dp wide and as tall as its content; touching outside it or pressing
        // back cancels it.
        int width = DisplayUtils.dpToPx(getActivity(), 280f);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        setCancelable(true);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Drops any message still posted to handler by PermissionDialogs, so none runs after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant results to MTPermission together with this fragment, so the annotated
        // method for the request code can be called.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    /**
     * Receives the cropped avatar file path once cropping succeeds.
     */
    public interface OnAvatarPathListener {
        void onAvatarPicked(String path);
    }
}
