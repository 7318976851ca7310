/*
 * Fills one grid cell per image with the image's small version, loaded through the base class's
 * shared image loader. The constructor makes sure that loader is initialised before any cell asks
 * for an image.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvanex.framework.a.a.ImageListAdapter;
import com.zalvanex.worker.R;
import com.zalvanex.worker.model.VOImage;

import java.util.ArrayList;

/**
 * Grid of an order's small images. The grid's own item click opens the large one.
 */
public class ImageViewAdapter extends ImageListAdapter<VOImage> {

    public ImageViewAdapter(Context context, GridView gridView, ArrayList<VOImage> images) {
        super(context, images);
        // The loader is shared, so only the first adapter initialises it, with a default
        // configuration built from the context; later adapters keep whatever configuration is
        // already in place.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new cells are inflated and recycled ones are reused; the image is loaded for every
        // position, whether the cell is new or reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gv_nine, null);
        }
        loadImage((ImageView) convertView.findViewById(R.id.gv_item_iv), mList.get(position).img_small);
        return convertView;
    }
}
