/*
 * Switches ads as a whole, or single networks, on or off.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AdConstants.AdNetwork;

public interface AdStateListener {
    void setAllEnabled(boolean enabled);
    void setAdTypeEnabled(AdNetwork adType, boolean enabled);
}
