package com.zalvanex.worker.utils;

import com.zalvanex.worker.ZalvanexApplication;

/**
 * getUserId, getMobile and getToken read the "userInfo" preferences on every call; getVersion
 * reads the installed version. The static fields below are never read by them.
 */
public class ParamUtils {
	/**
	* 用户ID
	*/
	private static String userId = "";
	/**
	* 用户名
	*/
	private static String userName = "";
	/**
	* 手机号
	*/
	private static String mobile = "";
	/**
	* 用于身份验证的令牌
	*/
	private static String token = ""; 
	/**
	* 版本号
	*/
	private static String version = ""; 
	/**
	* 渠道号
	*/
	private static String channel = "";	
	/**
	* 当前正在进行的服务工单号码
	*/
	private static String curActionCleaningOrderID = "";	
	/**
	* 当前的操作类型
	*/
	private static String curActionType = "";	
	/**
	* 纬度
	*/
	private static String latitude = "";
	/**
	* 经度
	*/
	private static String longitude = "";
	/**
	* 城市名称
	*/
	private static String city = "";
	/**
	* 城市编码
	*/
	private static String cityCode = "";
	

	public static void clearUserInfo(){
	}
	
	
	
	
	public static String getUserId(){
		// The id is stored as an int and returned as its decimal string.
		return  String.valueOf(SPUtils.getInt(ZalvanexApplication.getInstance().getContext(), "userInfo", "id"));
	}
	
	public static String getMobile(){
		return SPUtils.getString(ZalvanexApplication.getInstance().getContext(), "userInfo", "mobile");
	}
	
	/**
	 * AMapService sends this value as "token" and skips posting when it is null.
	 */
	public static String getToken(){
		return SPUtils.getString(ZalvanexApplication.getInstance().getContext(), "userInfo", "token");
	}
	
	public static String getVersion(){
		return	VersionUtil.getAppVersionName(ZalvanexApplication.getInstance().getContext());
	}	
}
