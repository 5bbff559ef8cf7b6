/*
 * Both time-outs come from one 30-second constant. HttpRequestHelper uses a new Config when none
 * is given, so a subclass that overrides the getters is the way to change them.
 */
package com.sellelor.network;

/**
 * Settings shared by the HTTP clients built with HttpRequestHelper: connect and read time-outs.
 */
public class Config {

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    public int getConnectTimeoutSeconds() {
        return DEFAULT_TIMEOUT_SECONDS;
    }

    public int getReadTimeoutSeconds() {
        return DEFAULT_TIMEOUT_SECONDS;
    }
}
