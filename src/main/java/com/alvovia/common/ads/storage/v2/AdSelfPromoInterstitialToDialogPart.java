/*
 * Self-promo interstitial part built for subType "dialog", holding only the common AdPart fields;
 * getWhere reads the part's id as a PlacementId value.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;

@SuppressWarnings("unused")
public class AdSelfPromoInterstitialToDialogPart extends AdPart implements IMarkerGsonSerializable {

    public AdSelfPromoInterstitialToDialogPart(AdConstants.AdNetwork adType, String subType, String id, int weight,
                                               AdPartLoc loc,
                                               int minSdk, int maxSdk) {
        super(adType, subType, id, weight, loc, minSdk, maxSdk);
    }

    /**
     * Converts the stored id on each call; nothing is cached.
     */
    public AdConstants.PlacementId getWhere() {
        return AdConstants.PlacementId.fromValue(id);
    }

}
