package com.renvozo.core;

/**
 * Decides whether a tap on the footer's retry text may load again.
 */
public interface OnRetryConditionChecker {

    boolean isConditionPass();
}
