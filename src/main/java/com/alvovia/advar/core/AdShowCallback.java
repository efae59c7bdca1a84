/*
 * Receives each show result: placement, network, royalty ID and whether it succeeded.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;

public interface AdShowCallback {
    void onShowResult(PlacementId placementId, AdNetwork adType, int royaltyId, boolean success);
}
