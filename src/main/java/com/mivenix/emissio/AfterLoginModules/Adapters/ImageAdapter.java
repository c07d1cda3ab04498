/*
 * Adapts a list of photo records to a GridView: each cell is one ImageView into which Picasso
 * loads that record's large_image URL, scaled to fill the cell and cropped at its centre. The list
 * is kept by reference, not copied, so a caller that changes it must call notifyDataSetChanged for
 * the grid to redraw.
 */
package com.mivenix.emissio.AfterLoginModules.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mivenix.emissio.AfterLoginModules.Pojos.PhotoGridDataResponsePojo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows each photo's large_image in a square cell of the album grid.
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList;

    public ImageAdapter(Context context, ArrayList<PhotoGridDataResponsePojo> photoGridDataResponsePojoArrayList) {
        this.context = context;
        this.photoGridDataResponsePojoArrayList = photoGridDataResponsePojoArrayList;
    }

    @Override
    public int getCount() {
        return photoGridDataResponsePojoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return photoGridDataResponsePojoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a photo and shifts
        // when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and keeps the size it was given; only a newly made
        // cell gets layout params.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // The cell is 100 density-independent pixels square; on a screen with density 2.0 that
            // is 200 pixels a side.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // fit() waits until the view is measured, and centerCrop then fills the square, so a wide
        // image loses its left and right edges.
        Picasso.get().load(photoGridDataResponsePojoArrayList.get(position).getLarge_image()).fit().centerCrop().into(imageView);
        return imageView;
    }
}
