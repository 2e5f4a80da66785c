package com.renvozo.meipaimv.api.config;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.renvozo.meipaimv.api.RequestParams;
import com.renvozo.meipaimv.api.helper.UrlBuilder;
import com.renvozo.meipaimv.config.ApplicationConfigure;
import com.renvozo.meipaimv.config.BaiduLocationCache;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters every API request carries: app version, channel, language, device and the last
 * known location. They are read once and again on {@link #refresh}, for example after the phone
 * state and location permissions are granted.
 */
public class ApiConfig {
    private static final ApiConfig instance = new ApiConfig();

    private final Map<String, String> commonParams = new LinkedHashMap<>();

    public static ApiConfig getInstance() {
        return instance;
    }

    public synchronized void refresh(Context context) {
        ApplicationConfigure configure = ApplicationConfigure.getInstance();
        commonParams.clear();
        commonParams.put("version", String.valueOf(configure.getVersionCode()));
        put("channel", ApplicationConfigure.getApiChannel() != null
                ? ApplicationConfigure.getApiChannel() : ApplicationConfigure.getChannelId());
        commonParams.put("language", getLanguage());
        commonParams.put("os_type", "android");
        put("os_version", Build.VERSION.RELEASE);
        put("model", Build.MODEL);
        put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        double[] location = BaiduLocationCache.getBaiduLocation(context);
        if (location != null) {
            commonParams.put("lat", String.valueOf(location[0]));
            commonParams.put("lon", String.valueOf(location[1]));
        }
    }

    private void put(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            commonParams.put(key, value);
        }
    }

    /**
     * Adds the common params to a request for the API host; a param the request already has
     * stays as it is.
     */
    public synchronized void handleRequest(Context context, String path, RequestParams params, String accessToken) {
        if (!UrlBuilder.isInnerUrl(path)) {
            return;
        }
        if (commonParams.isEmpty()) {
            refresh(context);
        }
        for (Map.Entry<String, String> param : commonParams.entrySet()) {
            params.put(param.getKey(), param.getValue());
        }
    }

    /**
     * The common params as a query string, for the mp-common header of web pages.
     */
    public synchronized String getCommonParams(Context context) {
        if (commonParams.isEmpty()) {
            refresh(context);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : commonParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey())).append('=').append(URLEncoder.encode(param.getValue()));
        }
        return sb.toString();
    }

    /**
     * zh-Hans, zh-Hant (Taiwan, Hong Kong, Macau), or the device's language code.
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            boolean hant = "TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                    || "Hant".equals(locale.getScript());
            return hant ? "zh-Hant" : "zh-Hans";
        }
        return locale.getLanguage();
    }

    /**
     * Appended to the web user agent.
     */
    public static String getUserAgentExtra() {
        return "MPClient/" + ApplicationConfigure.getInstance().getVersionName() + " Language/" + getLanguage();
    }
}
