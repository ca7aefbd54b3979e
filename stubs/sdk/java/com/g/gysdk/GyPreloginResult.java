/*
 * Stand-in for the closed Getui one-tap login SDK: what a successful pre-login found out, the
 * carrier's masked number and the carrier's terms that the login page must show (see GYManager).
 */
package com.g.gysdk;

public class GyPreloginResult {

    final String number;
    private final String privacyName;
    private final String privacyUrl;

    GyPreloginResult(String number, String privacyName, String privacyUrl) {
        this.number = number;
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }

    public String getPrivacyName() {
        return privacyName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }
}
