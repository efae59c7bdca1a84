/*
 * Tracks the network being tried and logs how the attempt closed.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AdConstants.AdNetwork;

public interface StatLogger {

    AdNetwork getAttemptVendor();
    void setAttemptVendor(AdNetwork attemptVendor);

    void logClose(AdNetwork vendorId, String p1, String p2);

}
