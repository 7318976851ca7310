package com.zalvanex.worker.utils;

/**
 * 定位用的实体类 如需要获取更多信息 请在此类添加
 */
public class PositionEntity {


	public String city = "";
	public String cityCode = "";
	public double latitue;
	public double longitude;
	public String address;
	public String country = "";
	public String province;
	public String district;
	public String road;
	public String street;
	public PositionEntity(){
		
	}
	/**
	 * Only latitude, longitude, address and city are assigned.
	 */
	public PositionEntity(double lat,double lng,String add,String city){
		latitue = lat;
		longitude = lng;
		address = add;
		this.city = city;
	}
}
