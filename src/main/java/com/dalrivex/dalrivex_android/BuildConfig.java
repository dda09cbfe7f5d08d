package com.dalrivex.dalrivex_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String PACKAGE_NAME = "com.dalrivex.dalrivex_android";
    public final static String BUILD_TYPE = "debug";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.1";
    // the app's server and the places search; a run points them at a replacement with these properties
    public final static String API_URL = System.getProperty("dalrivex.api.url", "http://crawlapp.example/api/");
    public final static String PLACES_URL = System.getProperty("dalrivex.places.url", "https://maps.googleapis.com/maps/api/place/");
}
