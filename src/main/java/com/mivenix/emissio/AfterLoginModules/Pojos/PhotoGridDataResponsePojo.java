/*
 * One photo from an album reply: a user_id and the large_image URL that ImageAdapter loads.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

public class PhotoGridDataResponsePojo {

    private String user_id;
    private String large_image;

    public String getUser_id() {
        return user_id;
    }

    public String getLarge_image() {
        return large_image;
    }
}
