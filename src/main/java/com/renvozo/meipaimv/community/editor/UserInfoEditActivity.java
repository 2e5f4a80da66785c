/*
 * Lets the user edit their profile, starting from the stored user whose id arrives in the intent,
 * and sends the changes to the server. Each row opens a dialog, picker or activity that writes a
 * pending value into a field and its view, while the stored user stays unchanged for comparison.
 * Back and the left menu call hasUnsavedChanges and ask before discarding. Saving uploads a newly
 * picked avatar first when it has no URL yet, then sends the pending fields. On a parsed response
 * it stores the returned user locally, and on success it posts it on EventBus and finishes.
 */
package com.renvozo.meipaimv.community.editor;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtils;
import com.renvozo.library.util.ui.toast.ToastUtils;
import com.renvozo.meipaimv.BaseActivity;
import com.renvozo.meipaimv.account.AccountHelper;
import com.renvozo.meipaimv.account.bean.OauthBean;
import com.renvozo.meipaimv.api.ListCallback;
import com.renvozo.meipaimv.api.ProfileParams;
import com.renvozo.meipaimv.api.UserApi;
import com.renvozo.meipaimv.api.error.ErrorIgnorable;
import com.renvozo.meipaimv.base.UiHelper;
import com.renvozo.meipaimv.bean.ErrorBean;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.bean.UserDatabaseManager;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.feedline.utils.RoundedDrawableCache;
import com.renvozo.meipaimv.community.location.UserPlaceHelper;
import com.renvozo.meipaimv.community.format.TimeRangeFormatter;
import com.renvozo.meipaimv.community.widget.AddAvatarFragmentDialog;
import com.renvozo.meipaimv.dialog.CommonAlertDialogFragment;
import com.renvozo.meipaimv.dialog.CommonInsertDialog;
import com.renvozo.meipaimv.dialog.DatePickerDialogHelper;
import com.renvozo.meipaimv.event.UserBeanHolder;
import com.renvozo.meipaimv.upload.AvatarUploader;
import com.renvozo.meipaimv.util.ActivityUtils;
import com.renvozo.meipaimv.util.ThumbUtils;
import com.renvozo.meipaimv.util.UriUtils;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.widget.TopActionBar;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户资料修改
 */
public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener, ErrorIgnorable {
    /*** 头像 */
    private ImageView avatarView;
    /*** 昵称 */
    private TextView nicknameView;
    /*** 性别 */
    private TextView sexView;
    /*** 位置 "国家 省/直辖市 区县" */
    private TextView locationView;
    /**
     * 生日
     */
    private TextView birthdayView = null;
    /**
     * 个性签名
     */
    private TextView signatureView = null;
    /*** 关于操作的标题 */
    private TopActionBar topActionBar;
    /**
     * Pending birthday and signature, seeded from the stored user in initViews so that nothing
     * counts as changed until the user edits them.
     */
    private String birthday;
    private String signature;
    private String gender;
    private String nickname;
    /**
     * Local file path picked in the avatar dialog; a non-empty value means a new avatar is waiting
     * to be uploaded on save.
     */
    private String avatarPath;
    /**
     * URL returned by the avatar upload; cleared whenever a new path is picked or an upload fails,
     * so the next save uploads again.
     */
    @Nullable
    private String avatarUrl;
    private UserBean user;
    private long userId;
    /**
     * Defers the first signature display and re-enables clicked rows; it also serves as the lock
     * in onClick.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Two separate Place objects built from the same user fields, so that equals detects a place
     * set later through onActivityResult.
     */
    private Place originalLocation;
    private Place location;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_fragment);
        // An id of 0 means no user was passed; like a user missing from the database, it closes
        // the screen, and the return skips initViews so no view is bound.
        userId = getIntent().getLongExtra("userId", 0L);
        if (userId == 0L) {
            finish();
            return;
        }
        user = UserDatabaseManager.getInstance().getUserById(userId);
        if (user == null) {
            finish();
            return;
        }
        nickname = user.getScreen_name();
        gender = user.getGender();
        originalLocation = new Place(user.getCountry(), user.getProvince(), user.getCity());
        location = new Place(user.getCountry(), user.getProvince(), user.getCity());
        initViews();
    }

    private void initViews() {
        avatarView = findViewById(R.id.ivw_avtar);
        nicknameView = findViewById(R.id.user_nickname_text_view);
        sexView = findViewById(R.id.user_sex_text_view);
        locationView = findViewById(R.id.user_location_text_view);
        birthdayView = findViewById(R.id.user_birthday_text_view);
        signatureView = findViewById(R.id.user_signature_text_view);
        findViewById(R.id.layout_user_avatar).setOnClickListener(this);
        findViewById(R.id.layout_user_nickname).setOnClickListener(this);
        findViewById(R.id.layout_user_location).setOnClickListener(this);
        findViewById(R.id.layout_user_sex).setOnClickListener(this);
        findViewById(R.id.layout_user_birthday).setOnClickListener(this);
        findViewById(R.id.layout_user_signature).setOnClickListener(this);

        // The avatar is loaded only when the derived path is non-empty and the activity is alive;
        // otherwise the view keeps its layout image. While loading, a rounded placeholder is shown
        // and the image is circle-cropped.
        final String thumb90Path = ThumbUtils.addThumb90(user.getAvatar());
        // 头像
        if (!TextUtils.isEmpty(thumb90Path) && ActivityUtils.isAlive(this)) {
            final Drawable holder = RoundedDrawableCache.loadRoundedDrawable(this, R.drawable.icon_avatar_middle);
            Glide.with(this).load(thumb90Path).apply(RequestOptions.circleCropTransform().placeholder(holder)).into(avatarView);
        }
        // 用户名
        nicknameView.setText(user.getScreen_name());
        // Gender codes are matched case-insensitively, "f" for female and "m" for male; any other
        // value leaves the sex text as the layout sets it.
        final String genderString = user.getGender();
        if (!TextUtils.isEmpty(genderString)) {
            if (genderString.equalsIgnoreCase("f")) {
                sexView.setText(R.string.sex_female);
            } else if (genderString.equalsIgnoreCase("m")) {
                sexView.setText(R.string.sex_male);
            }
        }
        // 地区
        locationView.setText(UserPlaceHelper.getPlaceText(getApplicationContext(), user));
        // 生日
        birthday = user.getBirthday();
        birthdayView.setText(birthday);
        // 个性签名
        signature = user.getDescription();
        // Posted so it runs after onCreate returns; displaySignature then posts again to read the
        // line count once the text is laid out.
        if (!TextUtils.isEmpty(signature)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    displaySignature(signature);
                }
            });
        }

        topActionBar = findViewById(R.id.topbar);
        // The left menu leaves, asking first if anything changed, and the right menu saves.
        topActionBar.setMenuListeners(new TopActionBar.LeftMenuListener() {
            @Override
            public void onLeftMenuClick() {
                if (hasUnsavedChanges()) {
                    confirmGiveUp();
                } else {
                    finish();
                }
            }
        }, new TopActionBar.RightMenuListener() {
            @Override
            public void onRightMenuClick() {
                saveProfile();
            }
        });
    }

    private void confirmGiveUp() {
        // Giving up finishes without sending anything; the continue button has no listener, so it
        // only closes the dialog and keeps the edits.
        new CommonAlertDialogFragment.AlertDialogBuilder(this).setMessage(R.string.giveup_modified_data).setCancelable(true)
                .setPositiveButton(R.string.giveup, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.continue_edit, null)
                .create().show(getSupportFragmentManager(), CommonAlertDialogFragment.FRAGMENT_TAG);
    }

    /**
     * True when any pending value differs from the stored user. Gender is compared both ways so
     * null against non-null counts: stored null with pending "m" trips the first clause, stored
     * "f" with pending null the second. Birthday and signature count only when the pending value
     * is non-null, and the avatar counts whenever a path is set.
     */
    private boolean hasUnsavedChanges() {
        final String genderString = user.getGender();
        return !TextUtils.isEmpty(avatarPath)
                || !user.getScreen_name().equals(nickname)
                || ((gender != null && !gender.equals(genderString))
                || (genderString != null && !genderString.equals(gender)))
                || !originalLocation.equals(location)
                || (birthday != null && !birthday.equals(user.getBirthday()))
                || (signature != null && !signature.equals(user.getDescription()));
    }

    private void editNickname() {
        // The dialog is prefilled with the nickname currently on screen, which may already be a
        // pending edit.
        CommonInsertDialog dialog = CommonInsertDialog.newInstance(getString(R.string.edit_nickname), nicknameView.getText().toString());
        dialog.setOnInsertListener(new CommonInsertDialog.OnInsertListener() {
            @Override
            public void onInsert(String content) {
                // A null result is ignored. Blank or whitespace-only input shows an error, and
                // anything else is trimmed, so "  Ann " becomes "Ann".
                if (content != null) {
                    if (content.toString().trim().length() == 0) {
                        showErrorDialog(R.string.error_nick_name_empty);
                    } else {
                        nickname = content.toString().trim();
                        nicknameView.setText(nickname);
                    }
                }
            }
        });
        dialog.show(getSupportFragmentManager(), CommonInsertDialog.FRAGMENT_TAG);
    }

    /**
     * The confirm button reopens the nickname dialog so the user can try again; only editNickname
     * calls this.
     */
    private final void showErrorDialog(int resId) {
        new CommonAlertDialogFragment.AlertDialogBuilder(BaseApplication.getApplication())
                .setCanceledOnTouchOutside(true)
                .setNeutralButton(R.string.button_sure, new CommonAlertDialogFragment.ButtonClickListener() {
                    @Override
                    public void onClick(int position) {
                        editNickname();
                    }
                })
                .setMessage(resId)
                .create()
                .show(getSupportFragmentManager(), CommonAlertDialogFragment.FRAGMENT_TAG);

    }

    /**
     * The position follows the item order built in onClick: 0 is male ("m"), 1 is female ("f"),
     * and any other position changes nothing.
     */
    private void changeGender(int position) {
        switch (position) {
            case 0:
                gender = "m";
                sexView.setText(R.string.sex_male);
                break;
            case 1:
                gender = "f";
                sexView.setText(R.string.sex_female);
                break;
            default:
                break;
        }
    }

    private synchronized void changeAvatar() {
        final String tag = AddAvatarFragmentDialog.FRAGMENT_TAG;
        // Any avatar dialog already under the same tag is removed in this transaction before the
        // new one is shown, so only one is attached at a time.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }

        final AddAvatarFragmentDialog dialog = AddAvatarFragmentDialog.newInstance();
        dialog.setPathListener(new AddAvatarFragmentDialog.OnAvatarPathListener() {
            @Override
            public void onAvatarPicked(String path) {
                // Results are ignored once the activity is gone. An empty path means the avatar
                // was removed, so both path and URL are cleared and the placeholder is shown.
                if (ActivityUtils.isAlive(UserInfoEditActivity.this)) {
                    final boolean deleteAvatar = TextUtils.isEmpty(path);
                    if (!deleteAvatar) {
                        // A new path clears the old URL so saveProfile uploads this file; the
                        // preview is loaded from a file URI of the picked file.
                        avatarPath = path;
                        avatarUrl = null;
                        final Uri avatarUri = UriUtils.getFileUri(BaseApplication.getApplication(), new File(path));
                        Glide.with(UserInfoEditActivity.this)
                                .load(avatarUri.toString())
                                .apply(RequestOptions.circleCropTransform().placeholder(RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle)))
                                .into(avatarView);
                    } else {
                        avatarPath = null;
                        avatarUrl = null;
                        final Drawable holder = RoundedDrawableCache.loadRoundedDrawable(avatarView.getContext(), R.drawable.icon_avatar_middle);
                        avatarView.setImageDrawable(holder);
                    }
                }
            }
        });
        ft.addToBackStack(null).commitAllowingStateLoss();
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * Reads the shown birthday as "yyyy-MM-dd". Characters 0 to 4 are the year, 5 to 7 the month
     * minus one for Calendar's zero-based month, and 8 onward the day, so "1995-07-23" gives 1995,
     * 6, 23. Empty text starts the picker at today, and a parse failure falls back to the current
     * year and month.
     */
    private void pickBirthday() {
        String birthday = birthdayView.getText().toString();
        int year, month, day;
        Calendar sCalendar = Calendar.getInstance();
        year = sCalendar.get(Calendar.YEAR);
        month = sCalendar.get(Calendar.MONTH);
        day = sCalendar.get(Calendar.DAY_OF_MONTH);
        if (birthday != null && !birthday.equalsIgnoreCase("")) {
            try {
                year = Integer.parseInt(birthday.substring(0, 4));
                month = Integer.parseInt(birthday.substring(5, 7)) - 1;
                day = Integer.parseInt(birthday.substring(8));
            } catch (Exception e) {
                year = sCalendar.get(Calendar.YEAR);
                month = sCalendar.get(Calendar.MONTH);
            }
        }

        DatePickerDialogHelper.showDatePicker(this, year, month, day, new DatePickerDialogHelper.OnDateSetListener() {

            @Override
            public void onDateSet(int year, int month, int day) {
                // The picked date and today are built the same way and compared as strings; a
                // later date is refused with a toast and the birthday stays as it was. Today's
                // month gets one added because Calendar months start at zero, and today comes from
                // the calendar created when the picker opened.
                String result = year + "-" + TimeRangeFormatter.formatRange(month, day, "-");
                String currentDate = sCalendar.get(Calendar.YEAR) + "-" + TimeRangeFormatter.formatRange(sCalendar.get(Calendar.MONTH) + 1, sCalendar.get(Calendar.DAY_OF_MONTH), "-");
                if (result.compareTo(currentDate) > 0) {
                    showToast(getString(R.string.please_set_legal_date));
                } else {
                    UserInfoEditActivity.this.birthday = result;
                    birthdayView.setText(UserInfoEditActivity.this.birthday);
                }
            }
        });
    }

    /**
     * The current signature travels under EXTRA_EDIT_CONTENT, and the edited one comes back in
     * onActivityResult under the same key with request code 3.
     */
    private void editSignature() {
        Intent i = new Intent(this, InputSignatureActivity.class);
        String oldSignature = signatureView.getText().toString();
        if (!TextUtils.isEmpty(oldSignature)) {
            i.putExtra("EXTRA_EDIT_CONTENT", oldSignature);
        }
        startActivityForResult(i, 3);
    }

    /**
     * With no changes the screen just closes. Without a network it shows a toast and stays open.
     */
    private void saveProfile() {
        if (!hasUnsavedChanges()) {
            finish();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            UiHelper.showDefaultToast(getString(R.string.error_network));
            return;
        }

        final OauthBean oauthBean = AccountHelper.getOauthBean();
        // A picked avatar without a URL is uploaded first, with a progress dialog shown. Only a
        // non-empty returned URL goes on to updateUserInfo, with the account's current OauthBean.
        // An empty URL or an error clears the URL and shows a message, leaving the screen open so
        // saving can be retried.
        if (!TextUtils.isEmpty(avatarPath) && TextUtils.isEmpty(avatarUrl)) {
            showProgressing();
            AvatarUploader.getInstance().uploadAvatar(oauthBean.getAccess_token(), avatarPath, new AvatarUploader.UploadCallback() {
                @Override
                public void onSuccess(@Nullable String url) {
                    Debug.d(tag, "upload avatar success# [url]=" + url);
                    if (!TextUtils.isEmpty(url)) {
                        avatarUrl = url;
                        updateUserInfo(AccountHelper.getOauthBean());
                    } else {
                        avatarUrl = null;
                        showToastResDefault(R.string.upload_avatar_failed);
                    }
                    dismissProgressDialog();
                }

                @Override
                public void onError(int source, String errorMessage) {
                    avatarUrl = null;
                    dismissProgressDialog();
                    showToast(errorMessage);
                }
            });
        } else {
            updateUserInfo(oauthBean);
        }
    }

    /**
     * Builds the request from the pending fields. Empty strings are left out, except the
     * signature, which is sent whenever it is non-null, even if empty. Each place level is added
     * only when present, using its id.
     */
    private void updateUserInfo(OauthBean oauthBean) {
        ProfileParams profileParams = new ProfileParams();

        if (!TextUtils.isEmpty(avatarUrl)) {
            profileParams.setAvatar(avatarUrl);
        }
        if (!TextUtils.isEmpty(nickname)) {
            profileParams.setScreenName(nickname);
        }
        if (!TextUtils.isEmpty(gender) && !gender.equalsIgnoreCase("")) {
            profileParams.setGender(gender);
        }
        if (location != null) {
            if (location.country != null) {
                profileParams.setCountry(location.country.id);
            }
            if (location.province != null) {
                profileParams.setProvince(location.province.id);
            }
            if (location.city != null) {
                profileParams.setCity(location.city.id);
            }
        }
        if (!TextUtils.isEmpty(birthday)) {
            profileParams.setBirthday(birthday);
        }
        if (signature != null) {
            profileParams.setDescription(signature);
        }
        // Checked again because this can run after an avatar upload, when the network may be gone;
        // in that case only a toast is shown.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(getString(R.string.error_network));
        } else {
            UserApi api = new UserApi(oauthBean);
            api.updateProfile(profileParams, new ListCallback<UserBean>(null, getSupportFragmentManager()) {

                @Override
                public void onSuccess(int statusCode, UserBean bean) {
                    // Posts the returned user as a UserBeanHolder so other screens can refresh,
                    // then closes this screen.
                    postUserEvent(statusCode, (UserBean) bean);
                }

                @Override
                public void onParsed(int statusCode, UserBean bean) {
                    // Overwrites the stored user with the server's copy, so the next visit starts
                    // from the saved values.
                    saveLocalUser(statusCode, (UserBean) bean);
                }

                @Override
                public void onErrorBean(ErrorBean bean) {
                    // A server error is shown as a toast and the screen stays open with its
                    // pending edits.
                    showToast(bean.getError());
                }

                public void saveLocalUser(int statusCode, UserBean bean) {
                    UserDatabaseManager.getInstance().saveUser(bean);
                }

                public void postUserEvent(int statusCode, UserBean bean) {
                    EventBus.getDefault().post(new UserBeanHolder(bean));
                    finish();
                }
            });
        }
    }

    /**
     * Shows the signature, left-aligned when it wraps and right-aligned otherwise.
     *
     * @param signature the signature to show.
     */
    private void displaySignature(String signature) {
        signatureView.setText(signature);
        // The line count is only known after layout, so the alignment is chosen in a posted
        // runnable.
        signatureView.post(new Runnable() {
            @Override
            public void run() {
                if (signatureView.getLineCount() > 1) {
                    signatureView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    signatureView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        });
    }

    /**
     * 展示位置
     */
    public void displayLocation(Place place) {
        // Builds "country province city" with single spaces, adding each level only when the level
        // above it exists. A country and province with no city give "name name", and a null
        // country leaves the text empty.
        StringBuilder stringBuilder = new StringBuilder();
        if (place.country != null) {
            stringBuilder.append(place.country.name);
            if (place.province != null) {
                stringBuilder.append(" " + place.province.name);
                if (place.city != null) {
                    stringBuilder.append(" " + place.city.name);
                }
            }
        }
        locationView.setText(stringBuilder.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is handled; a cancelled return keeps the pending values.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                //地点更改
                case 1:
                    // The place from ChooseCityActivity becomes the pending location, which
                    // hasUnsavedChanges compares with originalLocation.
                    Place place = (Place) data.getSerializableExtra(ChooseCityActivity.EXTRA_PLACE);
                    if (place != null) {
                        this.location = place;
                        displayLocation(place);
                    }
                    break;
                case 3:
                    // The returned signature is trimmed before it is shown and later sent.
                    signature = data.getStringExtra("EXTRA_EDIT_CONTENT");
                    signature = signature.trim();
                    displaySignature(signature);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = false;
        // With unsaved changes, the back key is consumed and shows the confirmation; any other
        // key, or back with no changes, gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && hasUnsavedChanges()) {
            isConsumed = true;
            confirmGiveUp();
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    @Override
    public void onClick(View v) {
        synchronized (mainHandler) {
            // The clicked row is disabled and re-enabled 1000 ms later through mainHandler, so a
            // quick second tap cannot open the same dialog or activity twice.
            v.setEnabled(false);
            final int id = v.getId();
            if (id == R.id.layout_user_avatar) {
                changeAvatar();
            } else if (id == R.id.layout_user_nickname) {
                editNickname();
            } else if (id == R.id.layout_user_location) {
                // Request code 1 marks the place result in onActivityResult.
                startActivityForResult(new Intent(this, ChooseCityActivity.class), 1);
            } else if (id == R.id.layout_user_sex) {
                // The item order sets the positions that changeGender maps to "m" and "f".
                int[] sexTypeStringIds = new int[]{R.string.sex_male, R.string.sex_female};
                CommonAlertDialogFragment dialog = new CommonAlertDialogFragment.AlertDialogBuilder(this)
                        .setItems(sexTypeStringIds, new CommonAlertDialogFragment.ButtonClickListener() {
                            @Override
                            public void onClick(int position) {
                                changeGender(position);
                            }
                        })
                        .create();
                dialog.show(getSupportFragmentManager(), CommonAlertDialogFragment.FRAGMENT_TAG);
            } else if (id == R.id.layout_user_birthday) {
                pickBirthday();
            } else if (id == R.id.layout_user_signature) {
                editSignature();
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 1000L);
        }
    }

}
