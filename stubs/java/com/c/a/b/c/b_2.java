// Stand-in for the image loader library's fade-in displayer: hands on to universal-image-loader's FadeInBitmapDisplayer.
package com.c.a.b.c;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b_2 {
	public static void a(View view, int durationMillis) {
		FadeInBitmapDisplayer.animate(view, durationMillis);
	}
}
