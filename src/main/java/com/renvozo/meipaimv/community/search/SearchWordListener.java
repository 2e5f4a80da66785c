package com.renvozo.meipaimv.community.search;

/**
 * <p>
 * 搜索某个关键词的统一接口，实现此接口的需要实现搜索功能
 */
public interface SearchWordListener {
    /**
     * 搜索某个关键词接口
     *
     * @param keyword 关键词
     * @param searchFrom 搜索的来源
     */
    void search(String keyword, SEARCH_FROM searchFrom);
}
