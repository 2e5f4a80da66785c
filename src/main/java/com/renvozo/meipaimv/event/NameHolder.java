/*
 * Wraps a name set in the constructor and read through getName.
 */
package com.renvozo.meipaimv.event;

/**
 * 名称持有类
 */
public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
