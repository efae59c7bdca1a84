package com.alvovia.common;

/**
 * Supplies the app key and secret plus the ad server and privacy URLs.
 */
public interface AppInfoProvider {
    public String getAppKey();

    public String getAppSecret();

    public String getAdServerUrl();

    public String getPrivacyUrl();
}
