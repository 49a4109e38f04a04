/*
 * Reports connectivity through ConnectivityManager and TelephonyManager, behind one eagerly
 * created shared instance. isNetworkAvailable is true when either the Wi-Fi or the mobile
 * connection is CONNECTED, and isMobileNetwork checks the mobile one alone. getNetworkState labels
 * Wi-Fi first and otherwise classifies the telephony network type as 2G, 3G or empty.
 */
package com.fenvonix.gelinparttime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 描述：网络工具类
 */
public class NetWorkAvailable {
	private static NetWorkAvailable netWork = new NetWorkAvailable();

	public static NetWorkAvailable getInstance() {
		return netWork;
	}

	public boolean isNetworkAvailable(Context context) {
		boolean success = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == state) {
			success = true;
		}
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		state = mobile == null ? null : mobile.getState(); // no mobile radio, as on a Wi-Fi-only tablet
		// With the constant on the left, the null state from a missing mobile network simply
		// compares as false.
		if (NetworkInfo.State.CONNECTED == state) {
			success = true;
		}
		return success;
	}

	public boolean isMobileNetwork(Context context) {
		boolean success = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device with no mobile network info gives a null state, which the comparison below
		// treats as not connected.
		NetworkInfo.State state = mobile == null ? null : mobile.getState();
		
		if (NetworkInfo.State.CONNECTED == state) {
			success = true;
		}
		return success;
	}


	public String getNetworkState(Context context){
		String networkName = null;
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // Wi-Fi wins when it is connected, even if mobile data is also up.
        if (NetworkInfo.State.CONNECTED == state){  
        	networkName = "WiFi网";
        }else{
        	TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        	// The type is read without checking whether mobile data is connected.
        	int netType = teleManager.getNetworkType();
			switch (netType) {  
			
			//2G网络  
			case TelephonyManager.NETWORK_TYPE_GPRS:  
				networkName = "2G网";
				break;               
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkName = "2G网";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkName = "2G网";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkName = "2G网";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN: 
				networkName = "2G网";
				break;
				
			//3G网络 
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkName = "3G网";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				networkName = "3G网";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkName = "3G网";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkName = "3G网";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkName = "3G网";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkName = "3G网";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				networkName = "3G网";
				break;
			// Any type not listed above, such as LTE or unknown, gives an empty string rather than
			// null.
			default:
				networkName = "";
			}
        }
        return networkName;
	}
}
