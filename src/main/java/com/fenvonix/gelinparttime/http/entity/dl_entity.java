/*
 * Carries one member record between the server reply and the screens; each field has a plain
 * getter and setter, and nothing is checked or converted.
 */
package com.fenvonix.gelinparttime.http.entity;

/**
 * A member account known on this device (LocalDevice): all values kept as strings.
 */
public class dl_entity {
	/**
	 * Every field, ID, Level and MemberID included, is a String that starts null, so a field the
	 * reply lacks reads as null.
	 */
	private String ID;
	private String Account;
	private String NickName;
	private String VirtualImage;
	private String Level;
	private String LastLoginDate;
	private String SID;
	private String MemberID;
	private String Name;
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getAccount() {
		return Account;
	}
	public void setAccount(String account) {
		Account = account;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getVirtualImage() {
		return VirtualImage;
	}
	public void setVirtualImage(String virtualImage) {
		VirtualImage = virtualImage;
	}
	public String getLevel() {
		return Level;
	}
	public void setLevel(String level) {
		Level = level;
	}
	public String getLastLoginDate() {
		return LastLoginDate;
	}
	public void setLastLoginDate(String lastLoginDate) {
		LastLoginDate = lastLoginDate;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String sID) {
		SID = sID;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
}
