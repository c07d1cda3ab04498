/*
 * Stand-in for the ImageGallery library (com.etiennelawlor.imagegallery), which no registry
 * serves: the full-screen loader interface that the app implements.
 */
package com.etiennelawlor.imagegallery.library.adapters;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class FullScreenImageGalleryAdapter {

    public interface FullScreenImageLoader {
        void loadFullScreenImage(ImageView iv, String imageUrl, int width, LinearLayout bglinearLayout);
    }
}
