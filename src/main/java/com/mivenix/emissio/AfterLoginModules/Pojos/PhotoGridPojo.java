/*
 * Wraps an album's photo reply: Gson maps its data array into a list that stays empty, not null,
 * when the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhotoGridPojo {

    @SerializedName("data")
    private ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList = new ArrayList<>();

    public ArrayList<PhotoGridDataResponsePojo> getPhotoGridDataResponsePojoArrayList() {
        return photoGridDataResponsePojoArrayList;
    }
}
