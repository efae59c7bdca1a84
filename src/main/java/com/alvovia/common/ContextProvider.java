/*
 * Supplies an Android Context on demand to classes such as PackageInfoReader and PlayStoreLink.
 */
package com.alvovia.common;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
