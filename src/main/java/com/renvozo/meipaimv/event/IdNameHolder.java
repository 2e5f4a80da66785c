/*
 * Pairs a boxed id with a name; id is a public field that can be reassigned, while only the
 * constructor sets name.
 */
package com.renvozo.meipaimv.event;

public class IdNameHolder {

    public Long id;
    private String name;

    public IdNameHolder(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }
}
