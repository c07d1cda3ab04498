/*
 * Wraps the login reply: its data is an array of user entries that stays empty, not null, when the
 * key is absent.
 */
package com.mivenix.emissio.Registration.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginPojo {

    @SerializedName("data")
    private ArrayList<LoginDataResponsePojo> loginDataResponsePojo = new ArrayList<>();

    public ArrayList<LoginDataResponsePojo> getLoginDataResponsePojo() {
        return loginDataResponsePojo;
    }
}
