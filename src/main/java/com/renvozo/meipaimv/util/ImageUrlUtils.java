package com.renvozo.meipaimv.util;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

/**
 * 图片地址工具类
 * <p>
 */
public class ImageUrlUtils {

    private static final String[] IMAGE_SUFFIXES = new String[]{".jpg", ".gif", ".png"};

    /**
     * 判断是否有常用图片后缀
     * @param url 链接地址
     * @return boolean true 没有图片后缀 false 该地址有图片后缀
     */
    public static boolean hasNoImageSuffix(@NonNull String url) {
        for (String sf : IMAGE_SUFFIXES) {
            if (url.endsWith(sf)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 剔除图片地址结尾可能的非法字符
     * @param url 地址
     * @return String 图片地址url
     */
    public static String trimToImageSuffix(@NonNull String url) {
        //循环剔除非法字符
        for (String sf : IMAGE_SUFFIXES) {
            if (url.contains(sf) && !url.endsWith(sf)) {
                //截取第一图片后缀
                url = url.replaceAll(Pattern.quote(sf) + ".*", sf);
            }

            if (!hasNoImageSuffix(url)) {//已经包含了图片后缀直接返回
                break;
            }
        }
        return url;
    }
}
