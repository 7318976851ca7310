// Stand-in for the image loader library's scale types: named as universal-image-loader's ImageScaleType.
package com.c.a.b.a;

public enum d {
	NONE
}
