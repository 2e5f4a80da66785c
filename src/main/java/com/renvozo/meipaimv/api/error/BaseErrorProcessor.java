package com.renvozo.meipaimv.api.error;

/**
 * Base of the processors; they share one check for an error dialog already on screen.
 */
public abstract class BaseErrorProcessor implements ErrorProcessor {

    protected boolean isDialogShowing() {
        return ErrorLogger.isProcessing();
    }
}
