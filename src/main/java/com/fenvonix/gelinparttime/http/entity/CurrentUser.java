/*
 * Keeps the logged-in user's account and resume fields in static state that the whole process
 * shares. login copies them from the server's login JSON, clear resets them to empty strings and
 * zeros, and the static getters and setters read or change single fields in between. No instance
 * is needed and nothing is locked, so every caller reads and overwrites the same values.
 */
package com.fenvonix.gelinparttime.http.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
	/**
	 * Every field is static, so there is only one current user at a time, and a second login
	 * overwrites the first.
	 */
	private static int ID;

	private static String Account;

	private static String Mobile;

	private static String NickName;
	private static String VirtualImage;

	private static String SID;

	private static int MemberID;

	/**
	 * The jl_ fields come from the first entry of the login JSON's Resume array, together with the
	 * job and pay choices read from the top-level object.
	 */
	private static String jl_Name;

	private static String jl_Sex;

	private static String jl_Height;

	private static String jl_Weight;

	private static String jl_Address;

	private static String jl_Remark;

	private static String jl_Image;

	/**
	 * Stored as text even though it is an ID, because login reads it with getString.
	 */
	private static String jl_UniversityID;

	private static String jl_CountyID;

	private static String jl_UniversityName;

	private static String jl_CountyName;
	
	private static int jl_JobPropertyID;

	private static String jl_JobPropertyName;

	private static int jl_PayCategoryID;

	private static String jl_PayCategoryName;

	private static int jl_PayrollsID;

	private static String jl_PayrollsName;

	

	public static String getJl_UniversityName() {
		return jl_UniversityName;
	}

	public static void setJl_UniversityName(String jl_UniversityName) {
		CurrentUser.jl_UniversityName = jl_UniversityName;
	}

	public static String getJl_CountyName() {
		return jl_CountyName;
	}

	public static void setJl_CountyName(String jl_CountyName) {
		CurrentUser.jl_CountyName = jl_CountyName;
	}

	public static String getJl_Name() {
		return jl_Name;
	}

	public static void setJl_Name(String jl_Name) {
		CurrentUser.jl_Name = jl_Name;
	}

	public static String getJl_Sex() {
		return jl_Sex;
	}

	public static void setJl_Sex(String jl_Sex) {
		CurrentUser.jl_Sex = jl_Sex;
	}

	public static String getJl_Height() {
		return jl_Height;
	}

	public static void setJl_Height(String jl_Height) {
		CurrentUser.jl_Height = jl_Height;
	}

	public static String getJl_Weight() {
		return jl_Weight;
	}

	public static void setJl_Weight(String jl_Weight) {
		CurrentUser.jl_Weight = jl_Weight;
	}

	public static String getJl_Address() {
		return jl_Address;
	}

	public static void setJl_Address(String jl_Address) {
		CurrentUser.jl_Address = jl_Address;
	}

	public static String getJl_Remark() {
		return jl_Remark;
	}

	public static void setJl_Remark(String jl_Remark) {
		CurrentUser.jl_Remark = jl_Remark;
	}

	public static String getJl_Image() {
		return jl_Image;
	}

	public static void setJl_Image(String jl_Image) {
		CurrentUser.jl_Image = jl_Image;
	}

	public static String getJl_UniversityID() {
		return jl_UniversityID;
	}

	public static void setJl_UniversityID(String jl_UniversityID) {
		CurrentUser.jl_UniversityID = jl_UniversityID;
	}

	public static String getJl_CountyID() {
		return jl_CountyID;
	}

	public static void setJl_CountyID(String jl_CountyID) {
		CurrentUser.jl_CountyID = jl_CountyID;
	}

	public static String getMobile() {
		return Mobile;
	}

	public static void setMobile(String mobile) {
		Mobile = mobile;
	}

	public static int getID() {
		return ID;
	}

	public static void setID(int iD) {
		ID = iD;
	}

	public static int getMemberID() {
		return MemberID;
	}

	public static void setMemberID(int memberID) {
		MemberID = memberID;
	}

	public static String getNickName() {
		return NickName;
	}

	public static void setNickName(String nickName) {
		NickName = nickName;
	}

	public static void setSID(String sid) {
		SID = sid;
	}

	public static String getSID() {
		return SID;
	}

	public static String getAccount() {
		return Account;
	}

	public static void setAccount(String account) {
		Account = account;
	}

	public static String getVirtualImage() {
		return VirtualImage;
	}

	public static void setVirtualImage(String virtualImage) {
		VirtualImage = virtualImage;
	}
	
	public static int getJl_JobPropertyID() {
		return jl_JobPropertyID;
	}

	public static void setJl_JobPropertyID(int jl_JobPropertyID) {
		CurrentUser.jl_JobPropertyID = jl_JobPropertyID;
	}

	public static String getJl_JobPropertyName() {
		return jl_JobPropertyName;
	}

	public static void setJl_JobPropertyName(String jl_JobPropertyName) {
		CurrentUser.jl_JobPropertyName = jl_JobPropertyName;
	}

	public static int getJl_PayCategoryID() {
		return jl_PayCategoryID;
	}

	public static void setJl_PayCategoryID(int jl_PayCategoryID) {
		CurrentUser.jl_PayCategoryID = jl_PayCategoryID;
	}

	public static String getJl_PayCategoryName() {
		return jl_PayCategoryName;
	}

	public static void setJl_PayCategoryName(String jl_PayCategoryName) {
		CurrentUser.jl_PayCategoryName = jl_PayCategoryName;
	}

	public static int getJl_PayrollsID() {
		return jl_PayrollsID;
	}

	public static void setJl_PayrollsID(int jl_PayrollsID) {
		CurrentUser.jl_PayrollsID = jl_PayrollsID;
	}

	public static String getJl_PayrollsName() {
		return jl_PayrollsName;
	}

	public static void setJl_PayrollsName(String jl_PayrollsName) {
		CurrentUser.jl_PayrollsName = jl_PayrollsName;
	}

	/**
	 * Resets strings to empty rather than null and numbers to 0, so after clear the getters return
	 * "" or 0 until something is set. Before the first login or clear, every string is still null.
	 */
	public static void clear() {
		jl_CountyName = "";
		jl_UniversityName = "";
		ID = 0;
		MemberID = 0;
		Account = "";
		Mobile = "";
		VirtualImage = "";
		NickName = "";
		SID = "";
		jl_Name = "";
		jl_Address = "";
		jl_CountyID = "";
		jl_Height = "";
		jl_Image = "";
		jl_Remark = "";
		jl_Sex = "";
		jl_UniversityID = "";
		jl_Weight = "";
		jl_JobPropertyID = 0;
		jl_JobPropertyName = "";
		jl_PayCategoryID = 0;
		jl_PayCategoryName = "";
		jl_PayrollsID = 0;
		jl_PayrollsName = "";
	}

	/**
	 * Steps run in order. If a required key is missing, or Resume is absent, empty, or its first
	 * element is not an object, an exception ends the method at that point and the catch does
	 * nothing with it. Values set before that point keep their new contents, and the rest keep
	 * their old ones.
	 */
	public static void login(JSONObject jsonObject) {
		try {
			setID(jsonObject.getInt("ID"));
			setAccount(jsonObject.getString("Account"));
			setNickName(jsonObject.getString("NickName"));
			setVirtualImage(jsonObject.getString("VirtualImage"));
			setSID(jsonObject.getString("SID"));
			setMemberID(jsonObject.getInt("MemberID"));
			// Only the first resume entry is read, and any further entries are ignored.
			JSONObject resume = (JSONObject) jsonObject.getJSONArray("Resume")
					.get(0);
			setMobile(resume.getString("Mobile"));
			setJl_Address(resume.getString("Address"));
			setJl_CountyID(resume.getString("CountyID"));
			setJl_Height(resume.getString("Height"));
			setJl_Image(resume.getString("Image"));
			setJl_Name(resume.getString("Name"));
			setJl_Remark(resume.getString("Remark"));
			setJl_Sex(resume.getString("Sex"));
			setJl_UniversityID(resume.getString("UniversityID"));
			setJl_Weight(resume.getString("Weight"));
			setJl_UniversityName(resume.getString("UniversityName"));
			setJl_CountyName(resume.getString("CountyName"));
			// These six keys sit on the top-level object, not in the resume, and may be missing:
			// the helpers below fall back to 0 or an empty string when a key is absent.
			setJl_JobPropertyID(getInt(jsonObject,"JJobPropertyID"));
			setJl_JobPropertyName(getString(jsonObject,"JJobPropertyName"));
			setJl_PayCategoryID(getInt(jsonObject,"JPayCategoryID"));
			setJl_PayCategoryName(getString(jsonObject,"JPayCategoryName"));
			setJl_PayrollsID(getInt(jsonObject,  "JPayrollsID"));
			setJl_PayrollsName(getString(jsonObject,"JPayrollsName"));
		} catch (Exception e) {
		}
	}
	/**
	 * Returns "" when the key is missing. When the key is present its value is read as text, so a
	 * number such as 3 becomes "3".
	 */
	public static String getString(JSONObject jsonObject, String key) throws JSONException {
		String value = "";
		if(jsonObject.has(key)){
			value = jsonObject.getString(key);
		}
		return value;
	}
	/**
	 * Returns 0 when the key is missing. A key that is present but whose value cannot be read as a
	 * number still throws JSONException, and login catches it.
	 */
	public static int getInt(JSONObject jsonObject, String key) throws JSONException {
		int value = 0;
		if(jsonObject.has(key)){
			value = jsonObject.getInt(key);
		}
		return value;
	}

}
