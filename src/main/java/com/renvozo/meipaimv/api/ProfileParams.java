/*
 * Carries profile edits to UserApi.updateProfile, which sends only the fields that look set. The
 * int region ids use -1 to mean unset and are sent from 0 upward. Most strings are sent only when
 * non-empty, but description is sent whenever it is not null.
 */
package com.renvozo.meipaimv.api;

/**
 * 个人信息参数封装
 */
public class ProfileParams {

    private int userId = -1;

    /** 国家id */
    private int country = -1;

    /** 省份id */
    private int province = -1;

    /** 城市id */
    private int city = -1;

    /** 性别 */
    private String gender;

    /** 昵称 */
    private String screenName;

    /** 头像 */
    private String avatar;

    /** 生日 */
    private String birthday;

    /** 个人简介 */
    private String description;

    public String getAvatar() {
        return avatar;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getGender() {
        return gender;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getCountry() {
        return country;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getProvince() {
        return province;
    }

    /**
     * An empty description is still sent, unlike the other string fields, because updateProfile
     * only checks for null.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public int getCity() {
        return city;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDescription() {
        return description;
    }
}
