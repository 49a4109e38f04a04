/*
 * Full resume of one member as public fields: personal data, education, address, contact data with
 * their status fields, and free-text experience and assessment. Lookup values such as province or
 * university arrive as ID and Name pairs.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：ResumeDetail
 */

public class ResumeDetail {

    public String ID;
    public String TrueName;
    /**
     * Boxed Boolean, so it may be null, and unboxing a null throws.
     */
    public Boolean Sex;
    /**
     * Age and Height are text, not numbers.
     */
    public String Age;
    public String Identity;
    public String Height;
    // 求职意向
    public String Job;
    public String PoliticalStatusID;
    public String PoliticalStatusName;
    public String CollegeMajorsID;
    public String CollegeMajorsName;
    public String UniversityID;
    public String UniversityName;
    public String EducationID;
    public String EducationName;
    public String NationID;
    public String NationName;
    public String Address;
    public String ProvinceID;
    public String ProvinceName;
    public String CityID;
    public String CityName;
    public String DistrictID;
    public String DistrictName;
    public String Birthday;
    public String Mobile;
    public String MobileStatus;
    public String Email;
    public String EmailStatus;
    public String PostCode;
    public String QQ;
    public String WeChat;
    public String CreateDate;
    public String MemberRemark;
    public String Remark;
    // 头像
    public String Image;
    public String VirtualImage;
    public String WorkExperience;
    public String Assessment;
}
