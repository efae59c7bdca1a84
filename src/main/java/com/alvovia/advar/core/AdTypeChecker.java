/*
 * Filter that decides whether a given ad network may be used.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AdConstants.AdNetwork;

public interface AdTypeChecker {
    boolean isTypeAllowed(AdNetwork adType);
}
