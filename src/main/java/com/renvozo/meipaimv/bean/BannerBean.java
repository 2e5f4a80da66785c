package com.renvozo.meipaimv.bean;

/**
 * One page of the banner strip.
 */
public class BannerBean extends BaseBean {
}
