/*
 * Declares one query that reports whether an implementer has been dismissed.
 */
package com.renvozo.meipaimv.community.mediadetail2;

public interface Dismissible {

    boolean isDismissed();
}
