/*
 * Holds the global flag that chooses between test and live server endpoints.
 */
package com.valvato.app.rosegal.config;

public final class EnvironmentConfig {

    /**
     * true-TEST server, false-LIVE server
     */
    public static boolean useTestServer = false;
}
