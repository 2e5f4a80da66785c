/*
 * Takes a user id and a follow state reported by UserFollowRequester.
 */
package com.renvozo.meipaimv.community.search.result;

interface FollowStateCallback {
    void onFollowStateChanged(Long userId, boolean isFollow);
}
