/*
 * Reply of request 3, whose data carries the latest version.
 */
package com.zalvanex.worker.model;

import com.zalvanex.framework.model.Bean;

public class UpdateInfoRes extends Bean {
	public UpdateInfo data;
}
