/*
 * Exposes a private name and a boolean flag through read-only getters.
 */
package com.renvozo.meipaimv.event;

public class NameFlagHolder {

    private String name;
    private boolean flag;

    public String getName() {
        return name;
    }

    public boolean isFlag() {
        return flag;
    }
}
