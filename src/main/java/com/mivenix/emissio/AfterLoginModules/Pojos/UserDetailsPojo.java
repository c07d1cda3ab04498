/*
 * Wraps a details reply: its data array becomes a list of entries that stays empty, not null, when
 * the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserDetailsPojo {

    @SerializedName("data")
    private ArrayList<UserDetailsDataResponsePojo> userDetailsDataResponsePojoArrayList = new ArrayList<>();

    public ArrayList<UserDetailsDataResponsePojo> getUserDetailsDataResponsePojoArrayList() {
        return userDetailsDataResponsePojoArrayList;
    }
}
