// Stand-in for the image loader library's loader: hands each call on to universal-image-loader's ImageLoader.
package com.c.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.f.a_2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d_2 {
	private static final d_2 INSTANCE = new d_2();

	public static d_2 a() {
		return INSTANCE;
	}

	public void a(e_2 config) {
		ImageLoader.getInstance().init(config.config);
	}

	public boolean b() {
		return ImageLoader.getInstance().isInited();
	}

	public void a(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	public void a(String uri, ImageView imageView, c_2 options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options);
	}

	public void a(String uri, ImageView imageView, c_2 options, final a_2 listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options.options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						listener.a(imageUri, view, loadedImage);
					}
				});
	}
}
