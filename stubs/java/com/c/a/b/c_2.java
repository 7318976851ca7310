// Stand-in for the image loader library's display options: wraps universal-image-loader's DisplayImageOptions.
package com.c.a.b;

import android.graphics.Bitmap;

import com.c.a.b.a.d;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class c_2 {
	final DisplayImageOptions options;

	c_2(DisplayImageOptions options) {
		this.options = options;
	}

	public static class a_2 {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		/** Keeps loaded images in the memory cache. */
		public a_2 a(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		/** Keeps downloaded images in the disk cache. */
		public a_2 b(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		/** Clears the view before a load starts. */
		public a_2 c(boolean resetViewBeforeLoading) {
			builder.resetViewBeforeLoading(resetViewBeforeLoading);
			return this;
		}

		public a_2 a(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		/** Image shown while loading. */
		public a_2 a(int resId) {
			builder.showImageOnLoading(resId);
			return this;
		}

		/** Image shown for an empty or null uri. */
		public a_2 b(int resId) {
			builder.showImageForEmptyUri(resId);
			return this;
		}

		/** Image shown when loading fails. */
		public a_2 c(int resId) {
			builder.showImageOnFail(resId);
			return this;
		}

		public a_2 a(d scaleType) {
			builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
			return this;
		}

		public c_2 a() {
			return new c_2(builder.build());
		}
	}
}
