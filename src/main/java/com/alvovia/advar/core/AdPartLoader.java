/*
 * Tries to show an ad part, taking close and failure callbacks.
 */
package com.alvovia.advar.core;

import com.alvovia.common.ads.storage.v2.AdPart;

public interface AdPartLoader {

    AdPart tryShow(boolean add, Runnable onClosed, Runnable onFailed);
    void release();
}
