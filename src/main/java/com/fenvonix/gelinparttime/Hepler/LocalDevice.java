/*
 * Keeps a process-wide in-memory map of dl_entity records keyed by string, with every access
 * locked on the map itself. The JSONArray setter rebuilds the whole map from JSON objects keyed by
 * Account. The other setters add or remove single entries under whatever key the caller passes.
 */
package com.fenvonix.gelinparttime.Hepler;

import com.fenvonix.gelinparttime.http.entity.dl_entity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDevice {
	
	private static HashMap<String, dl_entity> localDevice = new HashMap<String, dl_entity>();
	
	
	/**
	 * Returns the live map itself; the lock covers only the return, so callers iterating it are
	 * not guarded.
	 */
	public static HashMap<String, dl_entity> getLocalDevice() {
		synchronized (localDevice) {
			return localDevice;
		}
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public static dl_entity getLocalDevice(String deviceID) {
		synchronized (localDevice) {
			dl_entity device = null;
			if(localDevice.containsKey(deviceID)){
				device = localDevice.get(deviceID);
			}
			return device;
		}
	}
	
	
	public static void setLocalDevice(String deviceId,final dl_entity device) {
		synchronized (localDevice) {
			localDevice.put(deviceId, device);
		}
	}
	
	public static void setLocalDevice(final JSONArray jDevice) {
		synchronized (localDevice) {
			
			// The map is cleared first, and getString throws on a missing key, which ends the
			// loop. Example: if the third object lacks "SID", the map holds only the first two
			// entries.
			localDevice.clear();
			
			try {
				for (int i = 0; i < jDevice.length(); i++) {
					JSONObject LDevice = jDevice.getJSONObject(i);
					dl_entity device = new dl_entity();
	
					device.setID(  jDevice.getJSONObject(i).getString("ID") );
	
					device.setAccount(  jDevice.getJSONObject(i).getString("Account")  );
	
					device.setNickName(  jDevice.getJSONObject(i).getString("NickName")  );

					device.setVirtualImage(  jDevice.getJSONObject(i).getString("VirtualImage") );
	
					device.setLevel(  jDevice.getJSONObject(i).getString("Level") );

					device.setLastLoginDate(  jDevice.getJSONObject(i).getString("LastLoginDate") );
	
					device.setSID(  jDevice.getJSONObject(i).getString("SID") );
	
					device.setMemberID(  jDevice.getJSONObject(i).getString("MemberID") );

					device.setName(  jDevice.getJSONObject(i).getString("Name") );
					
					// Entries are keyed by Account, not by ID.
					localDevice.put(LDevice.getString("Account"), device);
				}
			} catch (JSONException e){
			}
		}
	}
	
	
	

	
	public static void  removeDevice(String deviceId) {
		
		synchronized (localDevice) {
			localDevice.remove(deviceId);
		}
	}
	
}
