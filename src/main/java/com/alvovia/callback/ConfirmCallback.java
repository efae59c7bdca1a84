package com.alvovia.callback;

/**
 * Receiver for the two possible outcomes of a confirmation prompt.
 */
public interface ConfirmCallback {

    public void onConfirm();

    public void onCancel();

}
