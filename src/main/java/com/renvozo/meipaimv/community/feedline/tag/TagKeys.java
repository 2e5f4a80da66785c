/*
 * Holds the resource ids that feed views use as keys for View.setTag(int, Object) and getTag(int).
 * Android accepts only application resource ids as tag keys, which is why each value comes from
 * R.id. Separate keys let one view hold several objects without overwriting its plain tag.
 */
package com.renvozo.meipaimv.community.feedline.tag;

import com.renvozo.meipaimv.community.R;

/**
 * feedLine 专用键字典
 */
public class TagKeys {

    public static final int repostPhotoKey = R.id.repost_item_photo_view_key_repost_media;
    public static final int repostCheckKey = R.id.check_repost_media_is_same_tag_key;
    /**
     * Written and read back by MediaItemBinder to tell whether a row is being rebound with the
     * same media.
     */
    public static final int mediaSameTagKey = R.id.check_media_is_same_tag_key;
    public static final int mediaDetailTagKey = R.id.go_to_media_detail_media_tag_key;
    public static final int doubleClickKey = R.id.double_click_tag_key;
    public static final int loginBindKey = R.id.login_component_bind_tag_key;
    public static final int homepageBindKey = R.id.go_to_homepage_component_bind_tag_key;
    public static final int followKey = R.id.follow_component_tag_key;
    public static final int likeKey = R.id.like_component_tag_key;
    public static final int trendItemKey = R.id.friends_trend_item_bind_feedmvbean_tag_key;
    public static final int mediaDescKey = R.id.media_desc_text_view_bind_item_view;
    public static final int itemDatalistKey = R.id.item_tag_datalist;
    public static final int itemAdBeanKey = R.id.item_tag_ad_bean;
    public static final int detailPositionKey = R.id.media_detail_adapter_position;
}
