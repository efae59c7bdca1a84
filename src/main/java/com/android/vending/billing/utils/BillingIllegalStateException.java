/*
 * Checked exception that only forwards its detail message to Exception, so callers must declare or
 * catch it.
 */
package com.android.vending.billing.utils;

public class BillingIllegalStateException extends Exception {
    public BillingIllegalStateException(String detailMessage) {
        super(detailMessage);
    }
}
