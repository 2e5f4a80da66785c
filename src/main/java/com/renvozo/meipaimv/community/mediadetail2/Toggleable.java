/*
 * Declares one query that reports whether an implementer is currently enabled.
 */
package com.renvozo.meipaimv.community.mediadetail2;

public interface Toggleable {

    boolean isEnabled();
}
