package com.renvozo.meipaimv.api.error;

/**
 * Told when an error dialog shows or goes; an activity implements it to hear of its own.
 */
public interface DialogListener {

    void onShow(String tag);

    void onDismiss(String tag);
}
