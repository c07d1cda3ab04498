/*
 * Holds one album's numeric id and name as Gson reads them; toString gives the list row's text.
 */
package com.mivenix.emissio.AfterLoginModules.Pojos;

public class AlbumDataResponsePojo {

    private int id;
    private String album_name;

    public int getId() {
        return id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    // the album list shows this text
    @Override
    public String toString() {
        return album_name;
    }
}
