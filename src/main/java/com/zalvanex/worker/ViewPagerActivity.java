/*
 * Shows one image full-screen, from the URL passed in the "big_img" extra. A single-page adapter
 * builds a PhotoView and loads the URL into it through the shared ImageLoader. Placeholder
 * drawables cover loading, an empty URL and a failed load. The pager's locked flag is saved in
 * onSaveInstanceState and restored in onCreate under the same key.
 */
package com.zalvanex.worker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalvanex.worker.view.HackyViewPager;
import com.zalvanex.worker.view.PhotoView;

public class ViewPagerActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Bundle key for the pager's locked flag, written by onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String ISLOCKED_ARG = "isLocked";

	private ViewPager mViewPager;

	private String picUrl;
	
	/**
	 * Pages are views here: instantiateItem returns the PhotoView it added. That lets
	 * isViewFromObject compare by identity and destroyItem remove the object directly.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// There is exactly one page, position 0, and instantiateItem never reads its position
			// argument.
			return 1;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			if (!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						view.getContext()).threadPoolSize(2).build();
				ImageLoader.getInstance().init(config);
			}
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					view.getContext()).build();
			ImageLoader.getInstance().init(config);
			// The options show the loading drawable while fetching and the no-image drawable for
			// an empty URL or a failed load. They also cache in memory, decode to RGB_565 bitmaps
			// and apply no scaling.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.noavailableimage).resetViewBeforeLoading(true)
					.showImageOnFail(R.drawable.noavailableimage).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.NONE).build();
			PhotoView photoView = new PhotoView(view.getContext());
			ImageLoader.getInstance().displayImage(picUrl, photoView, options);
			view.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view_pager);
		
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_return);
		
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		setContentView(mViewPager);

        // picUrl must be set before setAdapter, because the adapter reads the field when it builds
        // the page.
        picUrl = getIntent().getStringExtra("big_img");
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setCurrentItem(0);

		// Only a recreated activity has a saved state; a fresh launch keeps whatever lock state
		// the pager starts with.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_order_new, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	    }

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast happens only when the pager exists and is a HackyViewPager, which
		// isViewPagerActive checks.
		if (isViewPagerActive()) {
			outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
		}
		super.onSaveInstanceState(outState);
	}

	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	public void onClick(View v) {
	}
}
