/*
 * Fills the three homepage profile labels (age with a gender icon, constellation and location)
 * from a UserBean, and lets a tap on a label with missing data open the profile editor. bind
 * stores the user and the placeholder flag, then submits loadProfile to TaskExecutor. loadProfile
 * copies the fields and resolves the place names off the main thread, then posts the result to the
 * main thread, where updateLabels redraws. onClick and updateLabels both read the last ProfileInfo
 * that was applied, so before the first post they see an empty one.
 */
package com.renvozo.meipaimv.community.homepage.label;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.meipaimv.bean.UserBean;
import com.renvozo.meipaimv.community.R;
import com.renvozo.meipaimv.community.editor.UserInfoEditActivity;
import com.renvozo.meipaimv.util.thread.NamedTask;
import com.renvozo.meipaimv.util.thread.TaskExecutor;
import com.renvozo.meipaimv.util.location.Place;
import com.renvozo.meipaimv.util.location.PlaceUtils;

/**
 * 控制资料标签视图的显示
 */
public final class ProfileLabelController implements View.OnClickListener {
    private TextView ageLabel;
    private TextView constellationLabel;
    private TextView locationLabel;
    /**
     * When true, labels with missing data stay visible with a prompt text and the no-profile
     * background, and tapping them opens the editor. When false, such labels are hidden and taps
     * do nothing.
     */
    private boolean showPlaceholder;
    /**
     * Compared by reference in loadProfile's posted runnable to tell whether a result still
     * belongs to the latest bind.
     */
    private UserBean user;

    /**
     * Built on the worker thread in loadProfile, then replaced and read on the main thread in
     * updateLabels and onClick.
     */
    private ProfileInfo profileInfo = new ProfileInfo();

    /**
     * Delivers worker results to the main looper, where views may be touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProfileLabelController(@NonNull View view) {
        ageLabel = view.findViewById(R.id.tv_home_page_profile_label_age);
        constellationLabel = view.findViewById(R.id.tv_home_page_profile_label_constellation);
        locationLabel = view.findViewById(R.id.tv_home_page_profile_label_location);

        ageLabel.setOnClickListener(this);
        constellationLabel.setOnClickListener(this);
        locationLabel.setOnClickListener(this);
    }

    @WorkerThread
    private void loadProfile() {
        final UserBean current = user;
        if (current != null) {
            final ProfileInfo info = new ProfileInfo();
            info.age = current.getAge();
            info.gender = current.getGender();
            info.constellation = current.getConstellation();
            Place place = new Place(current.getCountry(),
                current.getProvince(),
                current.getCity());
            PlaceUtils.loadPlace(BaseApplication.getApplication(), place);
            // Location uses the most specific name present after loadPlace: city, else province,
            // else country. There is no location unless a country name exists. For example,
            // country and province names with an empty city give the province name.
            final boolean hasLoadedPlace = place.country != null
                && !TextUtils.isEmpty(place.country.name);

            if (hasLoadedPlace) {
                if (place.city != null && !TextUtils.isEmpty(place.city.name)) {
                    info.location = place.city.name;
                } else if (place.province != null && !TextUtils.isEmpty(place.province.name)) {
                    info.location = place.province.name;
                } else {
                    info.location = place.country.name;
                }
            } else {
                info.location = null;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The result is dropped if bind was called with another user object meanwhile,
                    // so a slower earlier load cannot overwrite the labels of a newer one.
                    if (current == user) {
                        profileInfo = info;
                        updateLabels();
                    }
                }
            });
        }
    }

    private void openEditor(Context context) {
        // Does nothing without a user, a user id or a context. The id is passed as the "userId"
        // extra.
        if (user == null ||
            user.getId() == null ||
            context == null) {
            return;
        }
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        intent.putExtra("userId", user.getId());
        context.startActivity(intent);
    }

    @UiThread
    private void updateLabels() {
        if (ageLabel == null || constellationLabel == null || locationLabel == null) {
            return;
        }

        // 年龄性别标签
        final String gender = profileInfo.gender;
        final String age = profileInfo.age;
        int genderIconResId = 0;
        int ageBgResId = 0;
        // Gender matches "f" or "m" in any case. Any other value, including null, gets no icon and
        // no gender background.
        if ("f".equalsIgnoreCase(gender)) {
            // 女性图标和背景
            genderIconResId = R.drawable.home_page_user_profile_label_female_ic;
            ageBgResId = R.drawable.home_page_user_profile_label_age_female_bg;
        } else if ("m".equalsIgnoreCase(gender)) {
            // 男性图标和背景
            genderIconResId = R.drawable.home_page_user_profile_label_male_ic;
            ageBgResId = R.drawable.home_page_user_profile_label_age_male_bg;
        }
        final boolean hasAge = !TextUtils.isEmpty(age);
        final boolean hasGenderIcon = !TextUtils.isEmpty(gender) && genderIconResId != 0;
        if (hasAge) {
            // 有年龄时显示年龄
            ageLabel.setText(BaseApplication.getApplication().getString(R.string.home_page_user_profile_label_age, age));
        } else if (showPlaceholder) {
            // 没有年龄时显示补充提示
            ageLabel.setText(R.string.home_page_user_profile_label_no_age);
            // 使用无资料背景
            ageBgResId = R.drawable.home_page_user_profile_label_no_profile_bg;
        }
        if (hasGenderIcon) {
            // 设置左侧的性别图标
            ageLabel.setCompoundDrawablePadding((hasAge || showPlaceholder) ? DisplayUtils.dip2px(4.0F) : 0);
            ageLabel.setCompoundDrawablesWithIntrinsicBounds(genderIconResId, 0, 0, 0);
        } else {
            ageLabel.setCompoundDrawablePadding(0);
            ageLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // With no age, no known gender and no placeholder, the label is hidden. When no background
        // was chosen, as with age "20" and an unknown gender, the label keeps whatever background
        // it already had.
        boolean shouldAgeLabelVisible = hasAge || hasGenderIcon || showPlaceholder;
        ageLabel.setVisibility(shouldAgeLabelVisible ? View.VISIBLE : View.GONE);
        if (shouldAgeLabelVisible && ageBgResId != 0) {
            ageLabel.setBackgroundResource(ageBgResId);
        }

        // 星座标签
        final String constellation = profileInfo.constellation;
        final boolean hasConstellation = !TextUtils.isEmpty(constellation);
        if (hasConstellation) {
            // 有星座时显示星座名
            constellationLabel.setText(constellation);
            constellationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_constellaction_bg);
        } else if (showPlaceholder) {
            // 没有星座时显示补充提示 + 无资料背景
            constellationLabel.setText(R.string.home_page_user_profile_label_no_constellation);
            constellationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_no_profile_bg);
        }
        boolean shouldConstellationLabelVisible = hasConstellation || showPlaceholder;
        constellationLabel.setVisibility(shouldConstellationLabelVisible ? View.VISIBLE : View.GONE);

        // 位置标签
        final String location = profileInfo.location;
        final boolean hasLocation = !TextUtils.isEmpty(location);
        // Unlike the other two labels, this one sets the prompt even when showPlaceholder is
        // false. In that case the label is hidden below, so the text never shows.
        if (hasLocation) {
            // 有位置信息时显示位置名
            locationLabel.setText(location);
            locationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_location_bg);
        } else {
            // 没有位置时显示补充提示 + 无资料背景
            locationLabel.setText(R.string.home_page_user_profile_label_no_location);
            locationLabel.setBackgroundResource(R.drawable.home_page_user_profile_label_no_profile_bg);
        }
        boolean shouldLocationLabelVisible = hasLocation || showPlaceholder;
        locationLabel.setVisibility(shouldLocationLabelVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 填充用户资料
     *
     * @param user 用户
     * @param showNoProfileTips 当用户某些资料(年龄/性别/星座/位置)不全时，在标签上提示补充这些资料
     */
    public void bind(@NonNull UserBean user, boolean showNoProfileTips) {
        // Both fields are read later on the main thread by updateLabels and onClick; a rebind
        // overwrites them before the new load finishes.
        this.showPlaceholder = showNoProfileTips;
        this.user = user;

        // 后台读取城市数据再填充到标签上
        NamedTask loadProfileTask = new NamedTask("HomepageUserProfileLabelController") {
            @Override
            public void execute() {
                loadProfile();
            }
        };
        TaskExecutor.submit(loadProfileTask);
    }

    /**
     * 点击标签打开资料编辑页面
     *
     * @param v 被点击的标签
     */
    @Override
    public void onClick(View v) {
        // Taps act only in placeholder mode and only on a label whose field is empty, so a filled
        // label never opens the editor.
        if (!showPlaceholder) {
            return;
        }

        int vid = v.getId();
        if (vid == R.id.tv_home_page_profile_label_age) {
            if (TextUtils.isEmpty(profileInfo.age)) {
                openEditor(v.getContext());
            }
        } else if (vid == R.id.tv_home_page_profile_label_constellation) {
            if (TextUtils.isEmpty(profileInfo.constellation)) {
                openEditor(v.getContext());
            }
        } else if (vid == R.id.tv_home_page_profile_label_location) {
            if (TextUtils.isEmpty(profileInfo.location)) {
                openEditor(v.getContext());
            }
        }
    }

    /**
     * Display strings copied from the user, plus the resolved location name; any of them may be
     * null.
     */
    class ProfileInfo {
        String gender;
        String age;
        String constellation;
        String location;
    }

}
