/*
 * Pairs an id with a ready flag.
 */
package com.renvozo.meipaimv.event;

/**
 * id 与标志位持有类。
 */
public class IdFlagHolder {

    /**
     * The no-argument constructor leaves id at -1 and ready at false.
     */
    private long id = -1;
    private boolean ready = false;

    public IdFlagHolder() {
    }

    public IdFlagHolder(long id, boolean ready) {
        this.id = id;
        this.ready = ready;
    }
}
