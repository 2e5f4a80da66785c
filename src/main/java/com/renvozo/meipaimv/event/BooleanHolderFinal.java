/*
 * Final holder of one private boolean, read only through isFlag.
 */
package com.renvozo.meipaimv.event;

/**
 * 封装布尔值的事件总线(EventBus)事件委托类。
 */
public final class BooleanHolderFinal {
    private boolean flag;

    public boolean isFlag() {
        return this.flag;
    }
}
