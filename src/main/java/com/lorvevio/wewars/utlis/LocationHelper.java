/*
 * Wraps a Baidu LocationClient that is set up once with GPS, address lookup, a bd09ll coordinate
 * system and high-accuracy mode. It also registers one listener at a time. The request methods
 * start the client on demand, and the results reach the registered BDLocationListener.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {
	
	private com.baidu.location.LocationClient locationClient = null;
	private BDLocationListener locationListener = null;
	
	/**
	 * Uses the application context so the client does not hold an Activity. The client must exist
	 * before setLocationListener, which registers on it.
	 */
	public LocationHelper(Context ctx, BDLocationListener listener) {
		locationClient = new LocationClient(ctx.getApplicationContext()); //声明LocationClient类
		this.setLocationListener(listener);
		configureOptions();
	}
	
	/**
	 * Starts the client first if needed, so calling this on a stopped client still issues a
	 * request.
	 */
	public void requestLocation() {
		if (locationClient.isStarted()) {
			locationClient.requestLocation();
		} else {
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	public void requestOfflineLocation() {
		if (locationClient.isStarted()) {
			locationClient.requestOfflineLocation();
		} else {
			locationClient.start();
			locationClient.requestOfflineLocation();
		}
	}
	
	public void stop() {
		locationClient.stop();
	}
	
	private void configureOptions() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 使用GPS
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置返回的定位结果坐标系
		option.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 启用精度模式
		locationClient.setLocOption(option);		
	}

	public com.baidu.location.LocationClient getLocationClient() {
		return locationClient;
	}

	/**
	 * Swapping the client does not move the listener or the options onto the new one.
	 */
	public void setLocationClient(com.baidu.location.LocationClient locationClient) {
		this.locationClient = locationClient;
	}

	public BDLocationListener getLocationListener() {
		return locationListener;
	}

	/**
	 * Unregisters the previous listener first, so only one listener receives results.
	 */
	public void setLocationListener(BDLocationListener locationListener) {
		if (this.locationListener != null) {
			locationClient.unRegisterLocationListener(this.locationListener);
		}
		this.locationListener = locationListener;
		locationClient.registerLocationListener(locationListener);
	}
	
}
