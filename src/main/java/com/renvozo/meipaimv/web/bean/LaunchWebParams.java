/*
 * An immutable, serializable set of options for opening a web page, made only through the nested
 * Builder because the constructor is private. The Builder starts with a required url and title and
 * defaults that show the menu, check the URL and enable the top bar. Optional fields start as null
 * or 0, and build() copies every current Builder value into a new instance. All fields are final
 * Strings, booleans and an int, so an instance can be serialized whole.
 */
package com.renvozo.meipaimv.web.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class LaunchWebParams implements Serializable {
    public final String url;
    public final String title;
    public final boolean showMenu;
    public final boolean checkUrl;
    public final String transData;
    public final boolean enableTopBar;
    public final int paddingBottom;
    public final String pageNameForStatistics;

    private LaunchWebParams(String url,
                            String title,
                            boolean showMenu,
                            boolean checkUrl,
                            String transData,
                            boolean enableTopBar,
                            int paddingBottom,
                            String pageNameForStatistics) {
        this.url = url;
        this.title = title;
        this.showMenu = showMenu;
        this.checkUrl = checkUrl;
        this.transData = transData;
        this.enableTopBar = enableTopBar;
        this.paddingBottom = paddingBottom;
        this.pageNameForStatistics = pageNameForStatistics;
    }


    /**
     * Setters return the same Builder, so calls can be chained and end with build(). Each build()
     * call makes a new, independent instance from the Builder's values at that moment.
     */
    public static class Builder {
        private String url;
        private String title;
        private boolean showMenu = true;
        private boolean checkUrl = true;
        private String transData = null;
        private boolean enableTopBar = true;
        private int paddingBottom = 0;
        private String pageNameForStatistics = null;

        /**
         * Both arguments are stored as given, with no check or trimming.
         */
        public Builder(@NonNull String url, @NonNull String title) {
            this.url = url;
            this.title = title;
        }

        public Builder setShowMenu(boolean showMenu) {
            this.showMenu = showMenu;
            return this;
        }

        public LaunchWebParams build() {
            return new LaunchWebParams(url, title, showMenu, checkUrl, transData, enableTopBar, paddingBottom, pageNameForStatistics);
        }

        public Builder setCheckUrl(boolean checkUrl) {
            this.checkUrl = checkUrl;
            return this;
        }

        public Builder setEnableTopBar(boolean enableTopBar) {
            this.enableTopBar = enableTopBar;
            return this;
        }
    }
}
