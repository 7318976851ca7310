/*
 * Callback interface for location results: a position fix, a reverse-geocoded position, or a
 * failure.
 */
package com.zalvanex.worker.utils;

/**
 * 定位那个监听接口
 */
public interface OnLocationGetListener{ 
	public void onRegecodeGet(PositionEntity entity);//逆地理编码
	public void onLocationGetError();//定位失败
	public abstract void onLocationGet(PositionEntity entity);//获取定位数据
}
