package com.renvozo.meipaimv.api.error;

/**
 * Marks an activity on which API errors are not handled.
 */
public interface ErrorIgnorable {
}
