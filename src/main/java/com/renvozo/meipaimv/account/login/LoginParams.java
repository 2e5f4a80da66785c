/*
 * Serializable holder of login options, stored in an Intent or Bundle under EXTRA_LOGIN_PARAMS. It
 * carries window mode, going back to home after register, a click action string, full screen, and
 * optional request and result codes. Builder collects values and build() copies them into a new
 * instance. Flags default to false and the codes stay null unless set, so callers must null-check
 * the Integer getters before unboxing.
 */
package com.renvozo.meipaimv.account.login;

import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * 登录参数
 *
 */
public class LoginParams implements Serializable {

    // 是否开启窗口模式
    private boolean mWindowMode = false;

    // 注册后是否回到首页
    private boolean mGoBackToHomeAfterRegister = false;

    // 点击事件登录动作
    @Nullable
    private String mActionOnEventLogin = null;

    // 是否全屏显示登录页面
    private boolean mFullScreen = false;

    /**
     * Null means no request code was given. setRequestCode takes an int, so once set the code
     * cannot be put back to null through the setters.
     */
    @Nullable
    private Integer mRequestCode;

    /**
     * Null until setResultCode is called, following the same rule as the request code.
     */
    @Nullable
    private Integer mResultCode;


    /**
     * 获取点击事件登录动作。
     *
     * @return 点击事件登录动作
     */
    @Nullable
    public String getActionOnEventLogin() {
        return mActionOnEventLogin;
    }

    /**
     * Unboxing this into an int without a null check throws NullPointerException when no code was
     * set.
     */
    @Nullable
    public Integer getRequestCode() {
        return mRequestCode;
    }

    @Nullable
    public Integer getResultCode() {
        return mResultCode;
    }

    /**
     * 是否用全屏显示登录页面
     *
     * @return 是否用全屏显示登录页面
     */
    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * 注册后是否回到首页
     *
     * @return 注册后是否回到首页
     */
    public boolean isGoBackToHomeAfterRegister() {
        return mGoBackToHomeAfterRegister;
    }

    /**
     * 是否窗口模式
     *
     * @return 窗口模式
     */
    public boolean isWindowMode() {
        return mWindowMode;
    }

    /**
     * 设置点击事件登录动作。
     *
     * @param action 点击事件登录动作
     */
    public void setActionOnEventLogin(String action) {
        mActionOnEventLogin = action;
    }

    /**
     * 设置是否用全屏显示登录页面
     *
     * @param fullScreen 是否用全屏显示登录页面
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }


    /**
     * 设置注册后是否回到首页
     *
     * @param goBackToHomeAfterRegister 注册后是否回到首页
     */
    public void setGoBackToHomeAfterRegister(boolean goBackToHomeAfterRegister) {
        mGoBackToHomeAfterRegister = goBackToHomeAfterRegister;
    }

    /**
     * 设置请求码
     *
     * @param requestCode 请求码
     */
    public void setRequestCode(int requestCode) {
        // Autoboxed; for example, setRequestCode(0) stores 0, which is distinct from the unset
        // null.
        mRequestCode = requestCode;
    }


    /**
     * 设置结果码
     *
     * @param resultCode resultCode
     */
    public void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    /**
     * 设置是否窗口模式
     *
     * @param windowMode 是否打开，默认是关闭
     */
    public void setWindowMode(boolean windowMode) {
        mWindowMode = windowMode;
    }

    /**
     * Builder has no methods for full screen or the click action, so build() copies false and null
     * for those; later changes go through the instance setters.
     */
    public static class Builder {

        private boolean goBackToHomeAfterRegister = false;

        private String actionOnEventLogin = null;

        private boolean fullScreen = false;

        private boolean windowMode = false;

        private Integer requestCode;

        private Integer resultCode;


        /**
         * 设置请求码
         *
         * @return this
         */
        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * 构建登录参数
         *
         * @return 登录参数
         */
        public LoginParams build() {
            LoginParams params = new LoginParams();

            params.setGoBackToHomeAfterRegister(goBackToHomeAfterRegister);
            params.setActionOnEventLogin(actionOnEventLogin);
            params.setFullScreen(fullScreen);
            params.setWindowMode(windowMode);
            // Copies each code only when set, so an unset one leaves the new instance's field null
            // instead of being unboxed here, which would throw.
            if (requestCode != null) {
                params.setRequestCode(requestCode);
            }
            if (resultCode != null) {
                params.setResultCode(resultCode);
            }

            return params;
        }

        /**
         * 设置注册后回到首页
         *
         * @return this
         */
        public Builder goBackToHomeAfterRegister() {
            // One-way switch: the Builder can turn this on but not off.
            goBackToHomeAfterRegister = true;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        /**
         * 开启窗口模式
         *
         * @return this
         */
        public Builder windowMode() {
            // Also one-way, so a Builder cannot turn window mode back off.
            windowMode = true;
            return this;
        }

    }

}
