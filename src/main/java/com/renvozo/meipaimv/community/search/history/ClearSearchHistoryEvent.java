package com.renvozo.meipaimv.community.search.history;

/**
 * 清除搜索记录
 */
public class ClearSearchHistoryEvent {
}
