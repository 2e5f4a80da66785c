/*
 * Loads app-wide settings from XML into static fields and exposes them through static getters,
 * along with the app's version code and name. The first getInstance call builds the single
 * instance through a holder class, and its constructor parses the bundled asset config. Only when
 * the resulting channel ID is "alpha" does it also parse an XML file on external storage, whose
 * values override the asset's. getInstance then calls init with the application context to fill
 * the version fields. Derived checks such as isAlpha, isPreHost and getApiEnviron read the static
 * channel ID and host, so they reflect whatever the last parse stored.
 */
package com.renvozo.meipaimv.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.util.debug.DebugConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ApplicationConfigure {

    /**
     * Channel ID values that isAlpha and isGoogle compare against the channel_id read from config.
     */
    public static final String ALPHA = "alpha";
    public static final String GOOGLE = "google";
    /**
     * Set by init once version info has been read; getInstance calls init only while this is
     * false.
     */
    private static boolean initialized = false;

    /**
     * Per-instance, unlike the static config flags: init fills these from the package info and
     * leaves them at 0 and null if the package lookup fails.
     */
    private int versionCode = 0;
    private String versionName = null;

    /**
     * Set to true as soon as the external test config file exists, even if parsing it then fails.
     */
    private static boolean testConfigLoaded = false;
    /**是否是beta包**/
    private static boolean isBeta = false;
    /**
     * Like the other flags here, keeps its default unless the config holds an is_maa_open entry;
     * that entry sets it true only for the text "true" in any letter case.
     */
    private static boolean isMaaOpen = false;
    /**
     * Returned by isUpdateClose; set from the is_update_close entry.
     */
    private static boolean isUpdateClose = false;
    /**Me界面广告开关**/
    private static boolean isMeBannerClose = false;
    /**是否打开首页关注提示**/
    private static boolean openTipsFollowHomepage = false;
    /**小窗口时长统计开关*/
    private static boolean statisticsSmallWindowAct = false;
    /** webview 是否可下载**/
    private static boolean webviewCanDownload = true;
    /** App 内是否可下载**/
    private static boolean appInsideDownloadable = true;

    /**频道自动刷新间隔**/
    private static long channelAutoRefreshInterval = 1000 * 60 * 20;

    /** 推送时间间隔**/
    private static int pushTimeDistance = 0;

    /**
     * Stays null until a channel_id entry is parsed. Unlike host, it is stored without an
     * emptiness check, so it may become an empty string.
     */
    private static String channelId;
    /**
     * Default API host, which getApiEnviron maps exactly to NEW. A host entry replaces it only
     * with non-empty text.
     */
    private static String host = "https://api.service.example";

    /**默认频道ID*/
    private static long defaultChannelId = -1L;

    /* 渠道配置*/
    private static String apiChannel;

    /**是否开启ffmpeg的av_log*/
    private static boolean ffmpegAvLog = false;
    /**是否开启ffmpeg的fdebug*/
    private static boolean ffmpegFdebug = false;

    /**返回主页时是否跳转至AR拍摄页面*/
    private static boolean isGotoArCameraOnMain = false;

    /**主页是否展示补充imei号对话框*/
    private static boolean showNeedImeiDialogOnMainActivity = false;

    /**
     * Runs once, from the holder class, so both config files are parsed before the first
     * getInstance caller receives the instance.
     */
    private ApplicationConfigure() {
        loadConfig();
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates the instance, only on
     * first access to instance, and only once even under concurrent calls.
     */
    private static class ApplicationConfigureHolder {
        static final ApplicationConfigure instance = new ApplicationConfigure();
    }

    /**
     * Calls init only while initialized is false. init sets the flag even when the package lookup
     * fails, so in practice this happens on the first call.
     */
    public static ApplicationConfigure getInstance() {
        if (!initialized) {
            ApplicationConfigureHolder.instance.init(BaseApplication.getApplication());
        }
        return ApplicationConfigureHolder.instance;
    }

    /**
     * Walks the pull-parser events. For each start tag with at least one attribute, the value of
     * its first attribute, whatever that attribute is called, selects the setting, and nextText
     * reads the element's text as the new value. For example, a tag whose first attribute value is
     * push_time_distance and whose text is 30 sets pushTimeDistance to 30. Unknown keys and
     * attribute-less tags are skipped. Any exception ends the walk and is logged, and settings
     * read before it stay applied.
     */
    private void parseConfig(XmlPullParser parser) {
        String sValue = null;
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        final int attributeCount = parser.getAttributeCount();
                        if (attributeCount > 0) {
                            // Only index 0 is read, so the key must be the tag's first attribute.
                            String name = parser.getAttributeValue(0);
                            if ("is_beta".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    // Boolean.parseBoolean returns true only for "true" ignoring
                                    // case; any other text, such as "yes" or "1", gives false
                                    // rather than throwing.
                                    isBeta = Boolean.parseBoolean(sValue);
                                } catch (Exception e) {
                                    Debug.logMessage("isBeta: " + sValue);
                                }
                            } else if ("is_need_check_for_close".equals(name)) {
                                // 忽略该配置项
                            } else if ("push_time_distance".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    // Non-numeric text throws NumberFormatException, which is
                                    // caught here, so the old value stays and parsing continues
                                    // with the next tag.
                                    pushTimeDistance = Integer.parseInt(sValue);
                                } catch (Exception e) {
                                    Debug.logMessage("push_time_distance: " + sValue);
                                }
                            } else if ("host".equals(name)) {
                                sValue = parser.nextText();
                                // Empty text keeps the previous host instead of clearing it.
                                if (!TextUtils.isEmpty(sValue))
                                    host = sValue;
                            } else if ("api_channel".equals(name)) {
                                sValue = parser.nextText();
                                if (!TextUtils.isEmpty(sValue))
                                    apiChannel = sValue;
                            } else if ("is_maa_open".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    isMaaOpen = Boolean.parseBoolean(sValue);
                                } catch (Exception e) {
                                    Debug.logMessage("isMaaOpen: " + isMaaOpen);
                                }
                            } else if ("is_me_bannner_close".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    isMeBannerClose = Boolean.parseBoolean(sValue);
                                } catch (Exception e) {
                                    Debug.logMessage("isBannerClose: " + isMeBannerClose);
                                }
                            } else if ("is_update_close".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    isUpdateClose = Boolean.parseBoolean(sValue);
                                } catch (Exception e) {
                                    Debug.logMessage("isUpdateClose: " + isUpdateClose);
                                }
                            } else if ("statistics_small_window_act".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    statisticsSmallWindowAct = Boolean.parseBoolean(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("webview_can_download".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    webviewCanDownload = Boolean.parseBoolean(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("app_inside_downloadable".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    appInsideDownloadable = Boolean.parseBoolean(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("channel_id".equals(name)) {
                                // Stored as-is; isAlpha and isGoogle compare against this value.
                                channelId = parser.nextText();
                            } else if ("open_tips_follow_homepage".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    openTipsFollowHomepage = Boolean.parseBoolean(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("channel_auto_refresh_interval".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    // Replaces the default of 1000 * 60 * 20 = 1,200,000;
                                    // unparseable text leaves the current value.
                                    channelAutoRefreshInterval = Long.parseLong(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("default_channel_id".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    defaultChannelId = Long.parseLong(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("ffmpeg_av_log".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    ffmpegAvLog = Boolean.parseBoolean(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("ffmpeg_fdebug".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    ffmpegFdebug = Boolean.parseBoolean(sValue);
                                } catch (Exception ignored) {
                                }
                            } else if ("default_hk_or_tw_env".equals(name)) {
                                // Applied only while LocalEnvironment reports a first run.
                                // Otherwise nextText is not called, and later next() calls pass
                                // over the element's text as an ignored TEXT event.
                                if (LocalEnvironment.isFirstRun()) {
                                    sValue = parser.nextText();
                                    if (!TextUtils.isEmpty(sValue)) {
                                        // Only the literal true or false, in any letter case, is
                                        // stored; other text leaves the stored preference
                                        // untouched.
                                        if (sValue.equalsIgnoreCase("true") || sValue.equalsIgnoreCase("false")) {
                                            LocalEnvironment.setDefaultHkTw(Boolean.parseBoolean(sValue));
                                        }
                                    }
                                }
                            } else if ("is_goto_ar_camera_on_main".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    isGotoArCameraOnMain = Boolean.parseBoolean(sValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if ("show_need_imei_dialog_on_mainactivity".equals(name)) {
                                sValue = parser.nextText();
                                try {
                                    showNeedImeiDialogOnMainActivity = Boolean.parseBoolean(sValue);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // For handled keys, nextText has already moved the parser to the element's end
                // tag, so next() continues with whatever follows it.
                eventType = parser.next();
            }
        } catch (Exception e) {
            Debug.logThrowable(e);
        }
    }

    /**
     * False while channelId is null, since "alpha".equals(null) is false.
     */
    public static boolean isAlpha() {
        return ALPHA.equals(ApplicationConfigure.getChannelId());
    }

    public static boolean isGoogle() {
        return GOOGLE.equals(ApplicationConfigure.getChannelId());
    }

    public static boolean isBetaEnabled() {
        return isBeta;
    }

    public static String getApiChannel() {
        return apiChannel;
    }

    public static String getHost() {
        return host;
    }

    public static boolean isPreHost() {
        // Substring match anywhere in the host, so a pre. subdomain counts. The default host
        // contains neither pre nor beta.
        return host.contains("pre");
    }

    public static boolean isBetaHost() {
        return host.contains("beta");
    }

    /**
     * 是否关闭更新
     *
     */
    public static boolean isUpdateClose() {
        return isUpdateClose;
    }

    public static String getChannelId() {
        return channelId;
    }

    // 是否开启ffmpeg的av_log
    public static boolean isFfmpegAvLog() {
        return ffmpegAvLog;
    }

    // 是否开启ffmpeg的fdebug
    public static boolean isFfmpegFdebug() {
        return ffmpegFdebug;
    }

    public static boolean isShowNeedImeiDialogOnMainActivity() {
        return showNeedImeiDialogOnMainActivity;
    }

    // 主页是否提示需要手机状态权限
    public static boolean shouldShowPhoneStateTip() {
        // Same answer as the IMEI dialog flag; both read showNeedImeiDialogOnMainActivity.
        return isShowNeedImeiDialogOnMainActivity();
    }

    // 是否开启APM调试
    public static boolean isApmDebug() {
        // True for the alpha channel, or when DebugConfig.isEnabled returns true.
        return isAlphaOrInternal();
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    // 是否开启alpha环境
    public static boolean isAlphaEnv() {
        return isAlpha();
    }

    // 是否使用预生产环境或beta环境
    public static boolean isPreOrBeta() {
        // True if the host contains either substring; unlike getApiEnviron, no exact-match check
        // comes first.
        return isPreHost() || isBetaHost();
    }

    // 是否是alpha渠道或开启调试
    public static boolean isAlphaOrInternal() {
        return isAlpha() || DebugConfig.isEnabled();
    }

    public enum APIEnviron {
        PRE,
        BETA,
        NEW
    }

    /**
     * 根据 host 获取API环境信息
     */
    public static APIEnviron getApiEnviron() {
        // The order of checks matters. An empty host falls back to PRE, and the exact default host
        // is NEW before any substring test. Then any host containing beta is BETA, and every other
        // host is PRE. So a host containing both pre and beta maps to BETA.
        if (TextUtils.isEmpty(host)) {
            return APIEnviron.PRE;
        }
        if (host.equals("https://api.service.example")) {
            return APIEnviron.NEW;
        }
        if (host.contains("beta")) {
            return APIEnviron.BETA;
        }
        return APIEnviron.PRE;
    }

    private void loadConfig() {
        // The asset file must be parsed first because it sets channelId, which isAlpha reads to
        // decide whether to load the test file. Values in the test file then overwrite those from
        // the asset.
        loadAssetConfig();
        if (isAlpha()) {
            loadTestConfig();
        }
    }

    private void loadTestConfig() {
        // Fixed file name at the root of external storage; if the file is missing, the asset
        // values stay unchanged.
        String path = Environment.getExternalStorageDirectory() + "/ConfigForTest_YumYum.xml";
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        testConfigLoaded = true;
        FileInputStream input = null;
        BufferedInputStream buffered = null;
        try {
            input = new FileInputStream(file);
            // 80960-byte read buffer around the file stream, decoded by the parser as UTF-8.
            buffered = new BufferedInputStream(input, 80960);
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(buffered, "UTF-8");
            parseConfig(parser);
        } catch (Exception e) {
            // Open or parse failures are logged and leave whatever values were already set.
            Debug.logError(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e1) {
                Debug.logThrowable(e1);
            }
            if (buffered != null) {
                try {
                    buffered.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
        }
    }

    private void loadAssetConfig() {
        InputStream input = null;
        BufferedInputStream buffered = null;
        try {
            // Reads the config bundled in the app assets; if it is absent, open throws and every
            // setting keeps its field default.
            input = BaseApplication.getApplication().getAssets().open("channel/appconfig.xml");
            buffered = new BufferedInputStream(input, 80960);
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(buffered, "UTF-8");
            parseConfig(parser);
        } catch (Exception e) {
            Debug.logError(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e1) {
                Debug.logThrowable(e1);
            }
            if (buffered != null) {
                try {
                    buffered.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
        }
    }

    /**
     * Version data comes from the installed package info. If the lookup throws
     * NameNotFoundException, the fields stay 0 and null, but initialized is still set, so
     * getInstance does not retry.
     */
    public void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initialized = true;
    }
}
