package com.alvovia.common.store;

import android.content.Intent;
import android.net.Uri;

import com.alvovia.common.ContextProvider;
import com.alvovia.core.Identity;

/**
 * Opens Play Store pages for a package. getShareUrl only builds the https store URL and opens nothing.
 */
public class PlayStoreLink implements Identity {

    private String packageName;
    private ContextProvider contextProvider;

    public PlayStoreLink(String name, ContextProvider contextProvider) {
        packageName = name;
        this.contextProvider = contextProvider;
    }

    @Override
    public void openStore(String name) {
        openUrl("market://details?id=" + name);
    }

    @Override
    public String getShareUrl() {
        return buildStoreUrl(getPackageName());
    }

    public String buildStoreUrl(String packageId) {
        return "https://play.google.com/store/apps/details?id=" + packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Fires an ACTION_VIEW intent from the provided Context; any exception, such as no app
     * handling the URI, is caught and the call returns without opening anything.
     */
    @Override
    public void openUrl(String url) {
        try {
            contextProvider.getContext()
                    .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {

        }
    }

    @Override
    public void openDefaultUrl() {
        openStore(getPackageName());
    }
}
