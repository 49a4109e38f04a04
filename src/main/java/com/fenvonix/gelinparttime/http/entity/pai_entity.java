/*
 * Holds five strings for one entry (No, NickName, Reward, VirtualImage, MemberID) behind plain
 * getters and setters that neither validate nor default, so any field never set reads back as
 * null.
 */
package com.fenvonix.gelinparttime.http.entity;

public class pai_entity {
	private String No;
	private String NickName;
	private String Reward;
	private String VirtualImage;
	private String MemberID;
	public String getNo() {
		return No;
	}
	public void setNo(String no) {
		No = no;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getReward() {
		return Reward;
	}
	public void setReward(String reward) {
		Reward = reward;
	}
	public String getVirtualImage() {
		return VirtualImage;
	}
	public void setVirtualImage(String virtualImage) {
		VirtualImage = virtualImage;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
}
