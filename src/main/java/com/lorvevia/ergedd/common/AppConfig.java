package com.lorvevia.ergedd.common;

/**
 * App-wide settings. The backend base URL is the one address every service call goes to (all
 * Domain-Name headers share it); the rest is filled from the remote config.
 */
public class AppConfig {
    public static String baseUrl = "http://127.0.0.1:18080/";

    public static String vipFreeSwitch = "0";
    public static String followCourseBanner = "";
    public static int followCourseWordDuration = 3;
    public static int followCourseSentenceDuration = 5;
}
