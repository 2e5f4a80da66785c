/*
 * Mutable wrapper for one int, kept public so receivers can read or change it.
 */
package com.renvozo.meipaimv.event;

/**
 * Int 数据持有类。
 */
public class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
