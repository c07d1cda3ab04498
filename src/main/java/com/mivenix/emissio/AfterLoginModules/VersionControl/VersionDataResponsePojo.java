/*
 * Holds the Android version number and force-update value, both integers, from a version reply.
 */
package com.mivenix.emissio.AfterLoginModules.VersionControl;

public class VersionDataResponsePojo {

    private int android_version;
    private int android_force_update;

    public int getAndroid_version() {
        return android_version;
    }

    public int getAndroid_force_update() {
        return android_force_update;
    }
}
