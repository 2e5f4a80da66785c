package com.renvozo.meipaimv.event;

/**
 * 布尔值持有类，主要用于在 EventBus 事件中持有 boolean 型属性值。
 */
public final class BooleanFlagHolder {

    /**
     * Defaults to false, so a newly created holder reports disabled.
     */
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }
}
