package com.renvozo.meipaimv.community.search;

/**
 * <p>
 * 恢复搜索框状态和切换搜索框本身的状态(一般是切换为空提示或网络错误提示)的统一接口
 *
 */
public interface SearchStatusView {
    /**
     * 清除输入框当前焦点
     */
    void clearSearchFocus();

    /**
     * 显示网络错误状态
     */
    void showNetworkError();

    /**
     * 显示无结果状态
     */
    void showEmptyResult();

    /**
     * 隐藏空结果或网络错误状态
     */
    void hideEmptyView();
}
