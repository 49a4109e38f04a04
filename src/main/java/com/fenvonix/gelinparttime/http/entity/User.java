/*
 * Bare record of user strings in public fields, with no accessors or checks.
 */
package com.fenvonix.gelinparttime.http.entity;

public class User {
	public String ID;
	public String Name;
	public String NickName;
	public String ProvinceID;
	public String CityID;
	public String DistrictID;
	public String Image;
	
}
