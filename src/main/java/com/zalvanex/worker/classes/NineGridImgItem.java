/*
 * Holds one image record with both image sizes and its owner, worker and order ids. Everything is
 * fixed by the constructor, and img_small is read back through getImg_small.
 */
package com.zalvanex.worker.classes;

/**
 * One of the worker's uploaded images, as the profile's grids show them.
 */
public class NineGridImgItem {
	private int id;
	private int type;
	private String img_small;
	private String img_big;
	private int user_id;
	private int worker_id;
	private int order_id;
	private String create_time;

	/**
	 * Arguments map one to one onto the fields of the same name, in declaration order.
	 */
	public NineGridImgItem(int id, int type, String img_small, String img_big, int user_id,
			int worker_id, int order_id, String create_time) {
		this.id = id;
		this.type = type;
		this.img_small = img_small;
		this.img_big = img_big;
		this.user_id = user_id;
		this.worker_id = worker_id;
		this.order_id = order_id;
		this.create_time = create_time;
	}

	public String getImg_small() {
		return img_small;
	}
}
