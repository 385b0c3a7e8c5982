/*
 * Holds three WiFi module string settings; the constructor sets each to empty, not null.
 */
package com.norvelin.skysafari;

public class CelestronWiFiModuleConfig {
    String ssid;
    String pass;
    String dcpass;

    public CelestronWiFiModuleConfig() {
        ssid = "";
        pass = "";
        dcpass = "";
    }
}
