/*
 * Wraps the groups reply: Gson maps its data array into a list that stays empty, not null, when
 * the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupPojo {

    @SerializedName("data")
    private ArrayList<GroupDataResponsePojo> groupDataResponsePojoArrayList = new ArrayList<>();

    public ArrayList<GroupDataResponsePojo> getGroupDataResponsePojoArrayList() {
        return groupDataResponsePojoArrayList;
    }
}
