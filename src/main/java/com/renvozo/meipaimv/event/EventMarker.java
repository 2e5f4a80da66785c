package com.renvozo.meipaimv.event;

/**
 * 不携带数据的标记事件。
 */
public class EventMarker {
}
