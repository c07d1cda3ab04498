/*
 * Wraps the drawer reply: Gson maps its data array into a list of entries that stays empty, not
 * null, when the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MobileSideBarPojo {

    @SerializedName("data")
    private ArrayList<MobileSideBarDataResponsePojo> mobileSideBarDataResponsePojoArrayList = new ArrayList<>();

    public ArrayList<MobileSideBarDataResponsePojo> getMobileSideBarDataResponsePojoArrayList() {
        return mobileSideBarDataResponsePojoArrayList;
    }
}
