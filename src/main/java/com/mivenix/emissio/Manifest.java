/*
 * Permission name strings as constants, grouped under a nested class named permission.
 */
package com.mivenix.emissio;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mivenix.emissio.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
