package com.renvozo.meipaimv.event;

/**
 * 空类型，方便占位为不同类型处理 EventBus 事件，避免类型相同导致无法区分。
 */
public class EmptyModelThree {
}
