/*
 * Builds the parameters of a geocoder call from two coordinate strings.
 */
package com.fenvonix.gelinparttime.http.request;

import com.fenvonix.util.KeyUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * geocoder: asks which city lies at the given latitude and longitude.
 */
public class GeocoderRequest extends BaseRequest implements KeyUtil {

	/**
	 * Both coordinates start as empty strings, so an unset one is sent as "" rather than null.
	 */
	private String Latitude="";//	String	是	纬度
	private String Longitude="";//	String	是	经度

	@Override
	public Map<String, String> getMapParams() {
		Map<String, String> map=new HashMap<String, String>();
		// The action constant comes from KeyUtil, which this class implements.
		map.put("action", HTTP_GEOCODER);
		map.put("Latitude", getLatitude());
		map.put("Longitude", getLongitude());
		return map;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String latitude) {
		Latitude = latitude;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
}
