// Stand-in for the image loader library's load listener.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
	/** Runs when the image at imageUri has loaded into view. */
	void a(String imageUri, View view, Bitmap loadedImage);
}
