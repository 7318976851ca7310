/*
 * A plain ImageView subclass with only the two standard constructors, adding no behaviour of its
 * own.
 */
package com.zalvanex.worker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image shown on a ViewPagerActivity page.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
