/*
 * A boolean lock that implementers set and read back.
 */
package com.renvozo.meipaimv.community.feedline.features.like;

interface Lockable {

    void setLocked(boolean locked);

    boolean isLocked();
}
