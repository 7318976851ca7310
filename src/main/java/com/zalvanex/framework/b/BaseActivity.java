/*
 * Base activity that gives screens a request helper, an image loader with caching and a first-load
 * fade, a reusable loading dialog, toasts, and a back action that also hides the keyboard.
 * onCreate creates mHttpReq, mContext and options, so subclasses call super.onCreate before using
 * them. Request results arrive through OnComplete, clicks through onClick and list refreshes
 * through onRefreshOrMore. All three are empty here, for subclasses to override.
 */
package com.zalvanex.framework.b;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalvanex.framework.d.RequestListener;
import com.zalvanex.framework.model.Bean;
import com.zalvanex.worker.net.HttpReqZalvanex;
import com.brivaria.ui.PullToRefreshListView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener,
	RequestListener ,PullToRefreshListView.PullToRefreshListViewListener{

	protected DisplayImageOptions options;
	protected ImageLoadingListener animateFirstListener = new FadeInImageListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean showAnim = true;
	protected HttpReqZalvanex mHttpReq;
	protected Context mContext;
	/**
	 * One dialog per activity, created by the first showLoading and reused by every later call.
	 */
	ProgressDialog loadingDlg;


	@Override
	public void OnComplete(int sourceton, final Bean bean) {
	}


	protected void backToPreviousActivity(){
		// Finishing is requested first, and the keyboard is still hidden through the current decor
		// view's window token. peekDecorView returns null when no decor view has been created,
		// which skips the hide.
		this.finish();
		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
    public void dismissLoading() {
        if (loadingDlg != null) {
            loadingDlg.dismiss();
        }
    }
    
	protected void loadImage(ImageView imageView,String url) {
		if(showAnim)
			imageLoader.displayImage(url, imageView, options,
				animateFirstListener);
		else
			imageLoader.displayImage(url, imageView, options);
	}
    
	@Override
	public void onClick(View v) {
	}
    
	private static class FadeInImageListener extends SimpleImageLoadingListener {

		/**
		 * Static and shared by every BaseActivity subclass, so a URI seen on any screen later
		 * loads without the fade. Each successful load adds the URI again, so an entry can appear
		 * more than once.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(view, 500);
				}
				loadedUris.add(imageUri);
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mHttpReq = new HttpReqZalvanex(this);
		// Unlike ImageListAdapter's options, no bitmap config is set here, so the loader's default
		// config is used.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.build();
	}
    protected void showLoading(String msg) {
    	// Any exception from creating, setting up or showing the dialog is printed and not
    	// rethrown, so the caller carries on without a dialog.
    	try{
	        if (loadingDlg == null) {
	            loadingDlg = new ProgressDialog(this);
	        }
	        loadingDlg.setCanceledOnTouchOutside(false);
	        loadingDlg.setCancelable(true);
	        loadingDlg.setMessage(msg);
	        loadingDlg.show();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void showToast(String msg){
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}


	@Override
	public boolean onRefreshOrMore(PullToRefreshListView view, boolean isPullUpToMore) {
		return false;
	}
	
}
