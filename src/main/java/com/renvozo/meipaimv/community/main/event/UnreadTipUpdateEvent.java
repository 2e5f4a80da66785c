package com.renvozo.meipaimv.community.main.event;

/**
 * Posted when the unread reminders may have changed and their tips should be shown again.
 */
public class UnreadTipUpdateEvent {
}
