package com.renvozo.meipaimv.community.search;

/**
 * <p>
 * 搜索的来源，以名字作为 source 参数上报
 */
public enum SEARCH_FROM {
    /**
     * 输入框、提示词或历史记录
     */
    DEFAULT,
    /**
     * 更多
     */
    MORE
}
