/*
 * Null-tolerant emptiness checks for lists: a null list counts as empty, so isNotEmpty is true
 * only for a non-null list with at least one element.
 */
package com.renvozo.meipaimv.util;

import java.util.List;

/**
 * Collection 相关工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class CollectionUtils {

    /**
     * 判断集合是否为空
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isEmpty(List<?> list) {
        return (list == null || list.isEmpty());
    }

    /**
     * 判断集合是否不为空
     */
    public static boolean isNotEmpty(List<?> list) {
        return (!isEmpty(list));
    }

}
