package com.renvozo.meipaimv.community.homepage.data;

import android.util.SparseArray;

import com.renvozo.meipaimv.widget.pulltorefresh.PullToRefreshBase.Mode;

/**
 * 主页下拉刷新状态数据
 */
public class PullModeStore {
    private static final Mode DEFAULT_MODE = Mode.BOTH;
    /**
     * Keyed by category. The capacity of 2 is only the starting size and grows if more categories
     * are set.
     */
    private final SparseArray<Mode> modes = new SparseArray<>(2);

    /**
     * 获取某个Tab或列表当前保存的下拉刷新状态
     * @param category 不同的Tab或列表分类
     * @return 保存的下拉刷新状态，没有保存时为BOTH
     */
    public Mode getMode(int category) {
        // Categories that were never set return BOTH.
        return modes.get(category, DEFAULT_MODE);
    }

    /**
     * 保存某个Tab或列表当前保存的下拉刷新状态
     * @param category 不同的Tab或列表分类
     * @param mode 下拉刷新状态
     */
    public void setMode(int category, Mode mode) {
        modes.put(category, mode);
    }
}
