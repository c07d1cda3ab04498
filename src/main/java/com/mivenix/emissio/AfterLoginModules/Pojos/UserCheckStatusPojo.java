/*
 * Wraps a status reply whose data is one object, not an array; it is null if the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

public class UserCheckStatusPojo {

    @SerializedName("data")
    private UserCheckStatusDataResponsePojo userCheckStatusDataResponsePojo;

    public UserCheckStatusDataResponsePojo getUserCheckStatusDataResponsePojo() {
        return userCheckStatusDataResponsePojo;
    }
}
