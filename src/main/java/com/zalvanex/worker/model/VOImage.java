/*
 * One image's large and small addresses; ImageViewAdapter shows the small one.
 */
package com.zalvanex.worker.model;

public class VOImage {
	public String img_big;
	public String img_small;
}
