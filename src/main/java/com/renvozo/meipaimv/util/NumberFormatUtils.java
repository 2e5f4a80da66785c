/*
 * Turns numbers and number-like strings into display text: aspect ratios parsed from width*height
 * strings, byte sizes in K/M/G/T with one decimal, counts capped at 999+, and counts above 9999 in
 * units of ten thousand. The ten-thousand unit label is read from resources on first use and kept
 * in the static wanUnit field, which both count formatters share.
 */
package com.renvozo.meipaimv.util;

import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meipaimv.framework.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 将number放大为4位以内的工具类
 */
public class NumberFormatUtils {
    //“万”单位文本
    private static String wanUnit;

    /**
     * 解析视频的宽高比例字符串，类似于720*1080，解析结果为后者/前者
     *
     * @param aspectRatio 需要解析的比例字符串
     */
    public static float parseAspectRatio(String aspectRatio) {
        return parseAspectRatioWithDefault(aspectRatio, 4.0f / 3.0f);
    }

    /**
     * 宽/高
     */
    public static float parseInverseAspectRatio(String aspectRatio, float defaultRatio) {
        // Returns the first number over the second, so 720*1080 gives 0.667. The star must not be
        // the first character, and parts that are not integers are logged and give defaultRatio.
        if (!TextUtils.isEmpty(aspectRatio)) {
            int index = aspectRatio.indexOf("*");
            if (index > 0) {
                try {
                    String part1 = aspectRatio.substring(0, index).trim();
                    String part2 = aspectRatio.substring(index + 1).trim();
                    int partv1 = Integer.valueOf(part1);
                    int partv2 = Integer.valueOf(part2);
                    return (float) partv1 / partv2;
                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            }
        }
        return defaultRatio;
    }

    /**
     * 解析视频的宽高比例字符串，类似于720*1080，解析结果为后者/前者
     *
     * @param aspectRatio        需要解析的比例字符串
     * @param defaultAspectRatio 解析失败后的默认值
     */
    public static float parseAspectRatioWithDefault(String aspectRatio, float defaultAspectRatio) {
        if (!TextUtils.isEmpty(aspectRatio)) {
            int index = aspectRatio.indexOf("*");
            if (index > 0) {
                try {
                    String part1 = aspectRatio.substring(0, index).trim();
                    String par2 = aspectRatio.substring(index + 1).trim();

                    int partV1 = Integer.valueOf(part1);
                    int partV2 = Integer.valueOf(par2);
                    // The inverse of parseInverseAspectRatio: 720*1080 gives 1080/720 = 1.5, and
                    // unparsable input gives the default, 4/3 when called through
                    // parseAspectRatio.
                    return (float) partV2 / partV1;
                } catch (Exception e) {
                    Debug.e(e.getMessage());
                }
            }
        }
        return defaultAspectRatio;
    }

    /**
     * 格式化文件大小的
     *
     * @param size byte大小，比如说512
     * @return 返回1位小数的文件大小，如0.5K
     */
    public static String formatFileSize(double size) {
        // Bytes become KB first, then each threshold tests for strictly more than one unit. So 512
        // gives 0.5K, and 2097152 gives 2048 KB and then 2048/1024 = 2.0M, while exactly 1048576
        // stays 1024.0K.
        size = size / 1024;
        DecimalFormat df;
        try {
            // The number format for that locale is used when it is a DecimalFormat; otherwise a
            // plain one with the same pattern is built.
            df = (DecimalFormat) NumberFormat.getInstance(Locale.CHINA);
            df.applyPattern("0.0");
        } catch (Exception e) {
            e.printStackTrace();
            df = new DecimalFormat("0.0");
        }
        if (size / (1024 * 1024 * 1024) > 1)
            return df.format(size / (1024 * 1024 * 1024)) + "T";
        if (size / (1024 * 1024) > 1)
            return df.format(size / (1024 * 1024)) + "G";
        if (size / 1024 > 1)
            return df.format(size / 1024) + "M";
        return df.format(size) + "K";
    }

    /**
     * 格式化Integer的
     *
     * @param count 来自服务器的数字，比如说点赞数……
     * @return count > 999, 返回999+, 否则返回Integer封装类的toString()
     */
    public static String formatCapped999(Integer count) {
        // null gives "0" and 1000 gives "999+"; anything up to 999, negatives included, is printed
        // as is.
        if (null == count)
            return "0";
        else if (count > 999)
            return "999+";
        else
            return String.valueOf(count);
    }

    /**
     * 将数字转换成便于阅读的格式，其中count可能是10000，转换为1万
     */
    public static String formatIntCount(Integer count) {
        if (null == count) {
            return "0";
        }
        int managerCount = Math.abs(count);
        String result = String.valueOf(count);
        // Example: 12345 / 10000.0 = 1.2345, formatted as 1.2 plus the unit. 10000 formats as 1.0,
        // whose trailing 0 and separator are cut to leave 1 plus the unit. Counts up to 9999 come
        // back as String.valueOf(count).
        if (managerCount > 9999) {
            if (TextUtils.isEmpty(wanUnit)) {
                wanUnit =
                    BaseApplication.getApplication().getResources().getString(R.string.wan);
            }
            float resultUtil = managerCount / 10000.0f;
            String resultTemp = String.format(Locale.getDefault(),
                                              "%.1f", resultUtil);
            if (resultTemp.endsWith("0")) {
                resultTemp = resultTemp.substring(0, resultTemp.length() - 2) + wanUnit;
            } else {
                resultTemp = resultTemp + wanUnit;
            }
            result = resultTemp;
        }
        return result;
    }

    /**
     * 将数字转换成便于阅读的格式，其中count可能是10000，转换为1万
     */
    public static String formatLongCount(Long count) {
        if (null == count) {
            return "0";
        }
        long managerCount = Math.abs(count);
        String result = String.valueOf(count);
        // Same ten-thousand formatting as formatIntCount, applied to long counts.
        if (managerCount > 9999) {
            String resultTemp;
            if (TextUtils.isEmpty(wanUnit)) {
                wanUnit =
                    BaseApplication.getApplication().getResources().getString(R.string.wan);
            }
            float resultUtil = managerCount / 10000.0f;
            resultTemp = String.format(Locale.getDefault(), "%.1f", resultUtil);
            if (resultTemp.endsWith("0")) {
                resultTemp = resultTemp.substring(0, resultTemp.length() - 2) + wanUnit;
            } else {
                resultTemp = resultTemp + wanUnit;
            }
            result = resultTemp;
        }
        return result;
    }

    /**
     * 判断字符串是否只包含数字
     */
    public static boolean isDigitsOnly(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        } else {
            // matches needs the whole string to be ASCII digits, so "123" is true while "12a" and
            // "-1" are false. Empty and null were already rejected above.
            return text.matches("[0-9]*$");
        }
    }
}
