/*
 * Exposes one private name through getName; it has no constructor arguments.
 */
package com.renvozo.meipaimv.event;

public class NameHolderPlain {

    private String name;

    public String getName() {
        return name;
    }
}
