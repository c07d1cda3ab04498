/*
 * Stand-in for the ImageGallery library (com.etiennelawlor.imagegallery), which no registry
 * serves: keeps the loader that full-screen galleries would use. The app opens no gallery.
 */
package com.etiennelawlor.imagegallery.library.activities;

import com.etiennelawlor.imagegallery.library.adapters.FullScreenImageGalleryAdapter;

public class FullScreenImageGalleryActivity {

    /**
     * Never read here, unlike the library, whose gallery loads its images through it.
     */
    private static FullScreenImageGalleryAdapter.FullScreenImageLoader fullScreenImageLoader;

    public static void setFullScreenImageLoader(FullScreenImageGalleryAdapter.FullScreenImageLoader loader) {
        fullScreenImageLoader = loader;
    }
}
