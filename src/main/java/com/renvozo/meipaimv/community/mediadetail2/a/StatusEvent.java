/*
 * Holds an enabled flag, a visibility flag and a text, all final and set together in the
 * constructor.
 */
package com.renvozo.meipaimv.community.mediadetail2.a;

public class StatusEvent {

    public final boolean enabled;
    public final boolean visible;
    public final String text;

    public StatusEvent(boolean enabled, boolean visible, String text) {
        this.enabled = enabled;
        this.text = text;
        this.visible = visible;
    }
}
