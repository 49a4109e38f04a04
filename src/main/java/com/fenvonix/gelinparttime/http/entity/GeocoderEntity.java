/*
 * Holds a city with its ID, its name and the ID of its parent area, through plain getters and
 * setters.
 */
package com.fenvonix.gelinparttime.http.entity;

/**
 * The city found for the device's position (geocoder reply) or picked in the city list: its ID,
 * name and the ID of its province.
 */
public class GeocoderEntity {
	/**
	 * ID and ParentID read 0 until set, since they are primitive ints.
	 */
	private int ID;
	private String Name;
	private int ParentID;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getParentID() {
		return ParentID;
	}

	public void setParentID(int parentID) {
		ParentID = parentID;
	}
}
