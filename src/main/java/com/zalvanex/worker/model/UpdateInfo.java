/*
 * Version details, under the same five keys that VersionUtil.saveVersionData stores.
 */
package com.zalvanex.worker.model;

public class UpdateInfo {
	public String update_url;
	public String ver_code;
	public String force_ver_code;
	public String title;
	public String message;
}
