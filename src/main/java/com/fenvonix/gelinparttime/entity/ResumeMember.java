/*
 * Short resume entry for a list, with a selection flag.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：ResumeMember
 */

public class ResumeMember {

    public String ID;
    public String TrueName;
    public String UniversityName;
    public String Name;
    // 头像
    public String Image;
    public String Job;
    public String Remark;

    /**
     * Primitive, so false until set; it is the only field that is not a String.
     */
    public boolean isCheck;
}
