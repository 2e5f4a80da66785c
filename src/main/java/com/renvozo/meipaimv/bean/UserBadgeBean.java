package com.renvozo.meipaimv.bean;

/**
 * One badge shown next to a user name.
 */
public class UserBadgeBean extends BaseBean {
}
