/*
 * Despite its name it extends Exception, not RuntimeException, so it is checked; it only forwards
 * its detail message.
 */
package com.android.vending.billing.utils;

public class BillingRuntimeException extends Exception {
    public BillingRuntimeException(String detailMessage) {
        super(detailMessage);
    }
}
