/*
 * Declares the maps-receive permission name as a string constant.
 */
package com.dalrivex.dalrivex_android;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.dalrivex.dalrivex_android.permission.MAPS_RECEIVE";
    }
}
