/*
 * Holds the filters that fetchMessages reads. A zero number or empty type is left out of the
 * request; for example, page 3 with maxId 0 sends page but no max_id.
 */
package com.renvozo.meipaimv.api;

public class MessageQuery {
    private String type;
    private int count;
    private int page;
    private long maxId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setMaxId(long maxId) {
        this.maxId = maxId;
    }

    public long getMaxId() {
        return maxId;
    }
}
