/*
 * Answers whether a placement may show an ad, taking a NameHolder alongside for the reason.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AdConstants.PlacementId;

public interface AdAllowanceChecker {
    boolean isAllowed(PlacementId placementId, NameHolder reason);
}
