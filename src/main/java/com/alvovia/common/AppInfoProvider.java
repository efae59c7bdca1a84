package com.alvovia.common;

/**
 * Supplies the app key and secret plus the game server, ad server and privacy URLs.
 */
public interface AppInfoProvider {
    public String getAppKey();

    public String getAppSecret();

    /**
     * Path after a server's name where the game server's version and update requests start.
     */
    public String getServerUrl();

    public String getAdServerUrl();

    public String getPrivacyUrl();
}
