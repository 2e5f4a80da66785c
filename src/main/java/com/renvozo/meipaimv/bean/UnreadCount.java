package com.renvozo.meipaimv.bean;

/**
 * Unread counts of the message centre.
 */
public class UnreadCount extends BaseBean {
}
