/*
 * Holds two booleans fixed at construction; the first argument goes to first and the second to
 * second.
 */
package com.renvozo.meipaimv.event;

/**
 * 一组布尔值持有类，主要用于在 EventBus 事件中持有 boolean 型属性值。
 */
public class BooleanPairHolder {

    private final boolean first;
    private final boolean second;

    public BooleanPairHolder(boolean enabled1, boolean enabled2) {
        this.second = enabled2;
        this.first = enabled1;
    }
}
