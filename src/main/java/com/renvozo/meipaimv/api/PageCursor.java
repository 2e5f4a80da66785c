/*
 * Holds one page query: a long id set only at construction, plus offset, limit and a free tag that
 * callers set and read back.
 */
package com.renvozo.meipaimv.api;

public class PageCursor {
    /** 查询的id */
    private long id = -1;
    /** 偏移量 */
    private int offset;
    /** 每页的数量 */
    private int limit;
    /** 自定义tag */
    private String tag;

    /**
     * The int argument widens into the long field, so the -1 default survives only if -1 is
     * passed.
     */
    public PageCursor(int id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
