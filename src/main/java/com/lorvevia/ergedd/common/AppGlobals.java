package com.lorvevia.ergedd.common;

/**
 * Values shared across screens for the life of the process.
 */
public class AppGlobals {

    /**
     * The scheme the app was launched with and where it came from ("push", or the launcher's
     * scheme_source extra); gtTask/gtAction are the push task and action ids.
     */
    public static String schemeUrl;
    public static String schemeSource;
    public static String gtTask;
    public static String gtAction;

    /**
     * The user agreement and privacy policy pages, served by the backend.
     */
    public static String userAgreementUrl = AppConfig.baseUrl + "agreement/user";
    public static String privacyAgreementUrl = AppConfig.baseUrl + "agreement/privacy";
}
