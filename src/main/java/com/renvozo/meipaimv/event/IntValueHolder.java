/*
 * Holds one private int that is exposed read-only through getValue.
 */
package com.renvozo.meipaimv.event;

/**
 * 整型数值的数据持有类，以事件总线方式传递Int类型的数据。
 */
public class IntValueHolder {
    private int value;

    public int getValue() {
        return value;
    }
}
