package com.renvozo.meipaimv.bean;

/**
 * Unread counts of the message centre: the same fields as a push reminder.
 */
public class UnreadCount extends RemindBean {
}
