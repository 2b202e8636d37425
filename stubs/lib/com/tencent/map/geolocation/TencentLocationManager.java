/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation): only the privacy consent
 * switch this app calls, which the served SDK lacks. It keeps the user's consent for the process.
 */
package com.tencent.map.geolocation;

public class TencentLocationManager {
    private static volatile boolean sUserAgreePrivacy;

    private TencentLocationManager() {
    }

    public static void setUserAgreePrivacy(boolean agree) {
        sUserAgreePrivacy = agree;
    }
}
