/*
 * Holds the text fields of one job listing, such as category, county, pay, industry, address, work
 * time, contact and phone, behind plain getters and setters. Every value, including the person
 * count and pay figure, is kept as a String. The class does no parsing or checks, so callers
 * convert numbers themselves.
 */
package com.fenvonix.gelinparttime.http.entity;

public class xiang_entity {
	private String xiang_name;
	private String xiang_CountyName;
	private String xiang_CreateDate;
	private String xiang_JobCategoryName;
	/**
	 * Stored as text; a caller needing a count must parse it and handle non-numeric or empty
	 * input.
	 */
	private String xiang_Persons;
	/**
	 * Also text, read alongside xiang_PayUnitName to express the pay; nothing here ties the two
	 * together.
	 */
	private String xiang_Payroll;
	private String xiang_PayUnitName;
	private String xiang_IndustryName;
	private String xiang_Content;
	private String xiang_Address;
	private String xiang_WorkTime;
	private String xiang_Contact;
	private String xiang_Phone;
	
	/**
	 * Unlike the request classes' getters, these accessors apply no default, so an unset field
	 * returns null and callers must check for it.
	 */
	public String getXiang_Phone() {
		return xiang_Phone;
	}
	public void setXiang_Phone(String xiang_Phone) {
		this.xiang_Phone = xiang_Phone;
	}
	public String getXiang_name() {
		return xiang_name;
	}
	public void setXiang_name(String xiang_name) {
		this.xiang_name = xiang_name;
	}
	public String getXiang_CountyName() {
		return xiang_CountyName;
	}
	public void setXiang_CountyName(String xiang_CountyName) {
		this.xiang_CountyName = xiang_CountyName;
	}
	public String getXiang_CreateDate() {
		return xiang_CreateDate;
	}
	public void setXiang_CreateDate(String xiang_CreateDate) {
		this.xiang_CreateDate = xiang_CreateDate;
	}
	public String getXiang_JobCategoryName() {
		return xiang_JobCategoryName;
	}
	public void setXiang_JobCategoryName(String xiang_JobCategoryName) {
		this.xiang_JobCategoryName = xiang_JobCategoryName;
	}
	public String getXiang_Persons() {
		return xiang_Persons;
	}
	public void setXiang_Persons(String xiang_Persons) {
		this.xiang_Persons = xiang_Persons;
	}
	public String getXiang_Payroll() {
		return xiang_Payroll;
	}
	public void setXiang_Payroll(String xiang_Payroll) {
		this.xiang_Payroll = xiang_Payroll;
	}
	public String getXiang_PayUnitName() {
		return xiang_PayUnitName;
	}
	public void setXiang_PayUnitName(String xiang_PayUnitName) {
		this.xiang_PayUnitName = xiang_PayUnitName;
	}
	public String getXiang_IndustryName() {
		return xiang_IndustryName;
	}
	public void setXiang_IndustryName(String xiang_IndustryName) {
		this.xiang_IndustryName = xiang_IndustryName;
	}
	public String getXiang_Content() {
		return xiang_Content;
	}
	public void setXiang_Content(String xiang_Content) {
		this.xiang_Content = xiang_Content;
	}
	public String getXiang_Address() {
		return xiang_Address;
	}
	public void setXiang_Address(String xiang_Address) {
		this.xiang_Address = xiang_Address;
	}
	public String getXiang_WorkTime() {
		return xiang_WorkTime;
	}
	public void setXiang_WorkTime(String xiang_WorkTime) {
		this.xiang_WorkTime = xiang_WorkTime;
	}
	public String getXiang_Contact() {
		return xiang_Contact;
	}
	public void setXiang_Contact(String xiang_Contact) {
		this.xiang_Contact = xiang_Contact;
	}
	
	
}
