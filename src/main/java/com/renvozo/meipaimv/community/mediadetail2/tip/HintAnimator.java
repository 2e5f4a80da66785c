/*
 * Start-and-cancel contract; HintManager stores the slide-up hint as this type and cancels it in
 * hideAll.
 */
package com.renvozo.meipaimv.community.mediadetail2.tip;

public interface HintAnimator {
    void start();

    void cancel();
}
