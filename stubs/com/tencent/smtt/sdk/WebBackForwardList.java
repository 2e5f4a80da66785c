/* Stand-in for the X5 (TBS) web SDK's WebBackForwardList, over android.webkit's. */
package com.tencent.smtt.sdk;

public class WebBackForwardList {
    private final android.webkit.WebBackForwardList list;

    WebBackForwardList(android.webkit.WebBackForwardList list) {
        this.list = list;
    }

    public WebHistoryItem getCurrentItem() {
        android.webkit.WebHistoryItem item = list.getCurrentItem();
        return item == null ? null : new WebHistoryItem(item);
    }
}
