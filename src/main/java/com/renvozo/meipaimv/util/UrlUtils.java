/*
 * String helpers for URLs: a fixed page address, dropping the whole query, appending one
 * name=value pair, and deleting named parameters with a lookbehind regex. Each helper works on
 * plain strings without parsing or encoding them.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * 返回 user_free 页面的地址
     */
    public static String getUserFreeUrl() {
        String url = "https://www.videoapp.example/user_free";
        return url;
    }

    /**
     * 去除url地址中的所有参数
     */
    public static String stripQuery(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Everything from the first '?' onward is removed, so "a?x=1" becomes "a". An empty or
        // null url gives an empty string, not null.
        return url.replaceAll("\\?.*", "");
    }

    /**
     * 向URL中添加参数
     */
    public static String appendParam(String url, String paramName, String paramValue) {
        // Unlike stripQuery, an empty url returns null here; an empty name or a null value throws
        // NullPointerException. Neither the name nor the value is encoded.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(paramName)) {
            throw new NullPointerException("paramater name is null");
        }
        if (paramValue == null) {
            throw new NullPointerException("paramValue name is null");
        }
        StringBuilder builder = new StringBuilder(url);

        // A '?' anywhere in the url means a query already exists, so the pair is joined with '&':
        // appending b=2 to "a?x=1" gives "a?x=1&b=2".
        if (url.contains("?")) {
            builder.append("&").append(paramName).append("=").append(paramValue);//直接后面加参数
        } else {
            builder.append("?").append(paramName).append("=").append(paramValue);//直接后面加参数
        }

        return builder.toString();


    }

    /**
     * 去除url中指定的参数
     */
    public static String removeParams(String url,String[] paramTags){
        // With no names to remove, the url is returned unchanged, even if it is null.
        if(paramTags==null||paramTags.length<=0){
            return url;
        }
        StringBuffer sb=new StringBuffer();
        sb.append("(");
        for(int i=0;i<paramTags.length;i++){
            sb.append(paramTags[i]).append("|");
        }
        // Drops the trailing '|' left by the loop.
        sb.deleteCharAt(sb.length()-1);
        sb.append(")");
        // Names are joined as regex alternatives without escaping. E.g. removing x from
        // "a?x=1&y=2" matches "x=1&" after the '?', which is removed, giving "a?y=2".
        String regulars="(?<=[&?])"+sb.toString()+"=[^&]*&?";
        Pattern pattern=Pattern.compile(regulars);
        Matcher matcher=pattern.matcher(url);
        if(matcher.find()){
            url= matcher.replaceAll("");//去掉tagName对应的参数
        }
        // Removing the last parameter can leave a dangling separator: removing y from "a?x=1&y=2"
        // leaves "a?x=1&", which is trimmed to "a?x=1".
        if(url.endsWith("?")||url.endsWith("&")){
            url=url.substring(0,url.length()-1);
        }
        return url;
    }
}
