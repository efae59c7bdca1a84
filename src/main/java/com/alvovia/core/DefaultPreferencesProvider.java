/*
 * Opens named preferences by delegating each call to AssetFiles.openAssetReader.
 */
package com.alvovia.core;

import com.alvovia.template.AssetFiles;

public class DefaultPreferencesProvider implements PreferencesProvider {

    @Override
    public Preferences open(String name) {
        return AssetFiles.openAssetReader(name);
    }
}
