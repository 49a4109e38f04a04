/*
 * Public-field record of one part-time job: pay, head count, times, dates, place, contact and
 * company. Every field is text except Praise, an int that starts at 0.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：PartTime
 */

public class PartTime {

    public String ID;
    public String Name;
    public String Content;
    public String Money;
    public String PayCategoryName;
    public String PayUnitName;
    public String Persons;
    public String AuditionTime;
    public String WorkTime;
    public String JobCategoryName;
    public String StartDate;
    public String EndDate;
    // 地点
    public String Address;
    // 联系人
    public String Contact;
    // 联系电话
    public String Telphone;
    /**
     * Latitude and Longitude are both text, so parse them before any map or distance use.
     */
    public String Latitude;
    public String CreateDate;
    public String Remark;
    public String Longitude;
    public String CompanyID;
    public String CompanyName;
    public String ProvinceName;
    public String CityName;
    public String DistrictName;
    // 点赞数
    public int Praise;
}
