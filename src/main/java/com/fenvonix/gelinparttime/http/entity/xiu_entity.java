/*
 * Plain holder for one posted-job row: title, creation date, reply, check date and auditor, each a
 * String with a getter and a setter.
 */
package com.fenvonix.gelinparttime.http.entity;

/**
 * "My posted jobs" row (MyGiveJobInfo reply): all values kept as strings.
 */
public class xiu_entity {
	/**
	 * All fields start null and stay null when the reply does not fill them.
	 */
	private String Title;
	private String CreateDate;
	private String Reply;
	private String CheckDate;
	private String Auditor;
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public String getReply() {
		return Reply;
	}
	public void setReply(String reply) {
		Reply = reply;
	}
	public String getCheckDate() {
		return CheckDate;
	}
	public void setCheckDate(String checkDate) {
		CheckDate = checkDate;
	}
	public String getAuditor() {
		return Auditor;
	}
	public void setAuditor(String auditor) {
		Auditor = auditor;
	}
}
