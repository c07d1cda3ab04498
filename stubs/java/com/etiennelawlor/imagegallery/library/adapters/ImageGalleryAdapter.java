/*
 * Stand-in for the ImageGallery library (com.etiennelawlor.imagegallery), which no registry
 * serves: the thumbnail loader interface that the app implements.
 */
package com.etiennelawlor.imagegallery.library.adapters;

import android.widget.ImageView;

public class ImageGalleryAdapter {

    public interface ImageThumbnailLoader {
        void loadImageThumbnail(ImageView iv, String imageUrl, int dimension);
    }
}
