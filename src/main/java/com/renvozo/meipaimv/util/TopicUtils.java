/*
 * Holds a pattern matching text enclosed by a pair of # signs, and a formatTopic method that
 * returns the given name unchanged, null and empty included.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 话题的工具类
 */
public class TopicUtils {

    // 匹配话题的正则表达式
    private static final Pattern TOPIC_PATTERN = Pattern.compile("(#[^#]+#)");

    /**
     * 格式化话题
     *
     * @param name 话题名称
     * @return 原样返回的名称
     */
    public static String formatTopic(String name) {
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        return name;
    }
}
