/*
 * Public-field record of a company: names, contact data, place names and type, scale and industry
 * as display names. Every field is a String, CompositeScore included, so numeric use needs
 * parsing.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：Compony
 */

public class Compony {

    public String EngLishName;
    public String ID;
    public String Name;
    public String Address;
    public String Email;
    public String CompositeScore;
    public String Telphone;
    public String CreateDate;
    public String Remark;
    public String CompanyTypeName;
    public String CompanyScaleName;
    public String CompanyIndustryName;
    public String ProvinceName;
    public String CityName;
    public String DistrictName;
}
