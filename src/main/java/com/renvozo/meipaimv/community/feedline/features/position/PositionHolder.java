/*
 * Mutable int holder; the position reads -1 until setPosition is called.
 */
package com.renvozo.meipaimv.community.feedline.features.position;

public class PositionHolder {
    private int position = -1;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
