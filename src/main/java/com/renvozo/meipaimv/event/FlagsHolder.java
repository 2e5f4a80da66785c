/*
 * Event payload of two booleans and a count, held in public final fields that the constructor sets
 * once.
 */
package com.renvozo.meipaimv.event;

/**
 * 封装了布尔值及附加数据，主要用于在 EventBus 事件中持有 boolean 型属性值。
 */
public class FlagsHolder {

    public final boolean enabled;
    public final int count;
    public final boolean checked;

    public FlagsHolder(boolean enabled, int count, boolean checked) {
        this.enabled = enabled;
        this.count = count;
        this.checked = checked;
    }
}
