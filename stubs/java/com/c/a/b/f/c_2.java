// Stand-in for the image loader library's empty base load listener.
package com.c.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

public class c_2 implements a_2 {
	@Override
	public void a(String imageUri, View view, Bitmap loadedImage) {
	}
}
