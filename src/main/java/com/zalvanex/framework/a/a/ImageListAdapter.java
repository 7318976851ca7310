/*
 * Base for list adapters that show items from a caller's list and load images into row views
 * through the shared ImageLoader. Subclasses supply getView and call loadImage for each ImageView,
 * while the count and item lookups read the list held by reference. Images are cached in memory
 * and on disk and decoded as RGB_565. When showAnim is true, each URI fades in on its first
 * successful load.
 */
package com.zalvanex.framework.a.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract class ImageListAdapter<T> extends BaseAdapter{
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ArrayList<T> mList;
	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new FadeInImageListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean showAnim = true;
	
	
	public ImageListAdapter(Context context,ArrayList<T> list) {
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mList=list;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	public int getCount() {
		// A null list counts as empty, and getItem then gives null, so the adapter can be built
		// before the data exists.
		return mList==null? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList==null? null : mList.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the positions themselves, so an item's id changes when it moves in the list.
		return position;
	}
	
	public abstract View getView(int position, View convertView, ViewGroup parent);
	protected void loadImage(ImageView imageView,String url) {
		if(showAnim)
			imageLoader.displayImage(url, imageView, options,
				animateFirstListener);
		else
			imageLoader.displayImage(url, imageView, options);
	}
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of already faded URIs is shared by every adapter of this class for
		 * the life of the process. It only grows, and each URI is added once.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}

}
