/*
 * Mutable set of shared paging filters in which -1, or null for keyword, marks a value as unset;
 * sinceId and tag instead default to 0 and null. copy() and clone() return a field-by-field copy
 * made by Object.clone, so both copies share the same keyword and tag strings.
 */
package com.renvozo.meipaimv.api;

/**
 * 公共分页参数
 */
public class PagingParams implements Cloneable {

    public PagingParams(){

    }
    /**
     * The field initializer runs before this body, so the argument replaces the -1 default.
     */
    public PagingParams(long maxId){
        this.maxId = maxId;
    }
    private long maxId = -1;

    /** 所属对象的ID，如评论所属的视频 */
    private long id = -1;

    private long sinceId;

    private int page = -1;

    private int count = -1;

    private int pageSize = -1;

    private long lastId = -1;

    private long cursorId = -1;

    private long fromId = -1;

    private long toId = -1;

    private long offsetId = -1;

    /** 关键词 */
    private String keyword = null;

    /** 自定义tag */
    private String tag;

    public long getSinceId() {
        return sinceId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSinceId(long sinceId) {
        this.sinceId = sinceId;
    }

    public void setKeyword(String keywords) {
        this.keyword = keywords;
    }

    public long getMaxId() {
        return maxId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public long getLastId() {
        return lastId;
    }

    public long getFromId() {
        return fromId;
    }

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * If cloning failed, copy() would return this same object and a caller changing the result
     * would change the original; the class implements Cloneable, so super.clone() succeeds here.
     */
    public PagingParams copy() {
        PagingParams p = this;
        try {
            p = (PagingParams) super.clone();
        } catch (CloneNotSupportedException e) {
            p = this;
        }
        return p;
    }
}
