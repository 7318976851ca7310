/*
 * Fills a grid with thumbnails, loading each item's small-image URL through Universal Image
 * Loader's shared singleton and leaving every cell's caption empty. Because getView calls the
 * shared loader, the constructor's setup must run before any cell is bound. Cells are inflated
 * from gv_nine once and then recycled through a ViewHolder kept in the view tag.
 */
package com.zalvanex.worker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvanex.worker.R;
import com.zalvanex.worker.classes.NineGridImgItem;

import java.util.ArrayList;

/**
 * Grid of small images; every new adapter also applies the image loader configuration in its constructor.
 */
public class NineGridViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NineGridImgItem> ngii;

    public NineGridViewAdapter(Context context, ArrayList<NineGridImgItem> ngii) {
        this.context = context;
        this.ngii = ngii;

        //init Photo Cache
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .build();
        // ImageLoader is one instance for the whole process, and Universal Image Loader ignores
        // init on an already initialised instance, so later adapters keep the first configuration.
        ImageLoader.getInstance().init(config);

    }

    @Override
    public int getCount() {
        return ngii.size();
    }

    @Override
    public Object getItem(int i) {
        return ngii.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gv_nine, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.gv_item_iv);
            holder.text = (TextView) view.findViewById(R.id.gv_item_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // displayImage loads the image asynchronously and ties the request to this ImageView, so a
        // recycled cell shows the current item's image rather than one still loading for an
        // earlier position.
        ImageLoader.getInstance().displayImage(ngii.get(i).getImg_small(),holder.img);
        // The caption is cleared on every bind, so a recycled cell never keeps any text.
        holder.text.setText("");
        return view;
    }

    static class ViewHolder {
        ImageView img;
        TextView text;
    }
}
