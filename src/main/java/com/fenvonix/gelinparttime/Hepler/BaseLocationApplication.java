/*
 * Keeps the device's latest position in the shared preferences and keeps the region the user
 * picked in memory. locationStart() saves the newest last-known fix among the enabled providers,
 * then registers one listener on each of them. Every later fix the listener gets overwrites the
 * same two keys. getCurLatitude and getCurLongitude read those keys back as text, and return
 * "0.00" until the first fix is saved. The region IDs and the county name live only in fields, so
 * they are gone when the process ends.
 */
package com.fenvonix.gelinparttime.Hepler;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenvonix.gelinparttime.constant.Constants;
import com.fenvonix.gelinparttime.util.SPUtil;

/**
 * Application base that locates the device: locationStart() takes the last known position from
 * the LocationManager and keeps listening, and every fix is stored as text under
 * Constants.SP_LATITUDE / SP_LONGITUDE, where the requests read it. It also holds the province,
 * city and county the user picked.
 */
public class BaseLocationApplication extends Application {
	/** 定位更新的最小间隔(毫秒)与最小距离(米) */
	private static final long LOCATION_MIN_TIME = 60000;
	private static final float LOCATION_MIN_DISTANCE = 100;

	private String curProvinceID;
	private String curCityID;
	private String countyID;
	private String countyName;

	private LocationManager locationManager;

	/**
	 * One listener is shared by every provider registered in locationStart; only onLocationChanged
	 * acts, and the status and provider callbacks are left empty.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			saveLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** 开始定位：先取最近一次的位置，再监听位置更新 */
	public void locationStart() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		try {
			Location last = null;
			// getProviders(true) lists only the enabled providers; of their last fixes, the one
			// with the largest getTime() wins, e.g. a gps fix at 1000 and a network fix at 2000
			// give the network fix.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
				locationManager.requestLocationUpdates(provider, LOCATION_MIN_TIME,
						LOCATION_MIN_DISTANCE, locationListener);
			}
			if (last != null) {
				saveLocation(last);
			}
		} catch (SecurityException e) {
			// 没有定位权限：保持默认的经纬度 "0.00"
			e.printStackTrace();
		}
	}

	/**
	 * Stores the coordinates as decimal text, e.g. 31.2304 becomes "31.2304", so SPUtil takes its
	 * String branch and the getters read them back with a String default.
	 */
	private void saveLocation(Location location) {
		SPUtil.saveData(this, Constants.SP_LATITUDE, String.valueOf(location.getLatitude()));
		SPUtil.saveData(this, Constants.SP_LONGITUDE, String.valueOf(location.getLongitude()));
	}

	public String getCurLatitude() {
		return (String) SPUtil.getData(this, Constants.SP_LATITUDE, "0.00");
	}

	public String getCurLongitude() {
		return (String) SPUtil.getData(this, Constants.SP_LONGITUDE, "0.00");
	}

	public String getCurProvinceID() {
		return curProvinceID;
	}

	public void setCurProvinceID(String curProvinceID) {
		this.curProvinceID = curProvinceID;
	}

	public String getCurCityID() {
		return curCityID;
	}

	public void setCurCityID(String curCityID) {
		this.curCityID = curCityID;
	}

	public String getCountyID() {
		return countyID;
	}

	public void setCountyID(String countyID) {
		this.countyID = countyID;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
}
