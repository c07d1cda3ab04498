/*
 * Wraps a version reply whose data is one object; it is null if the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.VersionControl;

import com.google.gson.annotations.SerializedName;

public class VersionResponsePojo {

    @SerializedName("data")
    private VersionDataResponsePojo versionDataResponsePojo;

    public VersionDataResponsePojo getVersionDataResponsePojo() {
        return versionDataResponsePojo;
    }
}
