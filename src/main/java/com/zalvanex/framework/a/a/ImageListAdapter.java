package com.zalvanex.framework.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Base adapter for rows that show images. Subclasses build rows in getView and call loadImage.
 */
public abstract class ImageListAdapter<T> extends BaseAdapter{
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<T> mList;
	protected c_2 options;
	protected com.c.a.b.f.a_2 animateFirstListener = new FadeInImageListener();
	protected d_2 imageLoader = d_2.a();
	protected boolean showAnim = true;
	
	
	public ImageListAdapter(Context context,ArrayList<T> list) {
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mList=list;
		options = new c_2.a_2().a(true).b(true)
				.a(Bitmap.Config.RGB_565).a();
	}
	
	/**
	 * A null list counts as empty, so the adapter can be created before any data arrives.
	 */
	public int getCount() {
		return mList==null? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList==null? null : mList.get(position);
	}

	/**
	 * Ids are positions, so an item's id changes if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	public abstract View getView(int position, View convertView, ViewGroup parent);
	/**
	 * With showAnim off, images load without the first-display fade listener.
	 */
	protected void loadImage(ImageView imageView,String url) {
		if(showAnim)
			imageLoader.a(url, imageView, options,
				animateFirstListener);
		else
			imageLoader.a(url, imageView, options);
	}
	/**
	 * Fades a view in only the first time a URI finishes loading. The URI list is static, so all
	 * adapters share it, and nothing here removes entries.
	 */
	private static class FadeInImageListener extends com.c.a.b.f.c_2 {

		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void a(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					com.c.a.b.c.b_2.a(view, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}

}
