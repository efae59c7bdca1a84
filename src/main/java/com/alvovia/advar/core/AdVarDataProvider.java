/*
 * Supplies the stored ad variant data.
 */
package com.alvovia.advar.core;

import com.alvovia.common.ads.storage.v2.AdVarData;

public interface AdVarDataProvider {
    AdVarData getAdVarData();
}
