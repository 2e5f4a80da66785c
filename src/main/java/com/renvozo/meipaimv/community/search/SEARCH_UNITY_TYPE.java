package com.renvozo.meipaimv.community.search;

/**
 * <p>
 * 统一搜索的结果类型，以序号作为 type 参数上报
 */
public enum SEARCH_UNITY_TYPE {
    ALL,
    Video
}
