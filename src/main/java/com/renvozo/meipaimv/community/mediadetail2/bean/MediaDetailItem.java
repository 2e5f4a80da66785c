package com.renvozo.meipaimv.community.mediadetail2.bean;

/**
 * An item of the detail page (a media or a comment), known by its data id.
 */
public interface MediaDetailItem {

    long getDataId();
}
