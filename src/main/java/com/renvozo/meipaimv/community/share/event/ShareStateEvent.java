/*
 * Carries one enabled flag fixed at construction and read back through getEnabled.
 */
package com.renvozo.meipaimv.community.share.event;

public class ShareStateEvent {
    private boolean enabled = false;

    public ShareStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }
}
