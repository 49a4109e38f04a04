/*
 * Public String fields for one comment on a company: author name, images, remark and a Score kept
 * as text.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：ComponyComment
 */

public class ComponyComment {

    public String ID;
    public String MemberAccountName;
    public String CreateDate;
    public String Name;
    public String Image;
    public String VirtualImage;
    public String Remark;
    public String Score;
}
