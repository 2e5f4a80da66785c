package com.renvozo.meipaimv.community.search;

/**
 * <p>
 * 提供搜索框当前输入内容的接口
 */
public interface SearchInputProvider {
    /**
     * @return 搜索框中的文字
     */
    String getKeyword();
}
