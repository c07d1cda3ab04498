/*
 * Wraps the albums reply: Gson maps its data array into a list that stays empty, not null, when
 * the key is absent.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlbumPojo {

    @SerializedName("data")
    private ArrayList<AlbumDataResponsePojo> albumDataResponsePojoArrayList = new ArrayList<>();

    public ArrayList<AlbumDataResponsePojo> getAlbumDataResponsePojoArrayList() {
        return albumDataResponsePojoArrayList;
    }
}
