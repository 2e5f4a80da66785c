/*
 * Holds a no-op Animator.AnimatorListener to subclass, so a caller that cares about one callback
 * overrides only that one and inherits empty bodies for the rest.
 */
package com.renvozo.meipaimv.util;

import android.animation.Animator;

/**
 * Animation helpers.
 */
public final class AnimationUtils2 {

    /**
     * Private so the class only serves as a holder for its nested type.
     */
    private AnimationUtils2() {
    }

    /**
     * An Animator.AnimatorListener whose callbacks do nothing; override the ones you need.
     */
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        /**
         * Left empty, so a subclass overriding only onAnimationEnd still fulfils the whole
         * interface.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
