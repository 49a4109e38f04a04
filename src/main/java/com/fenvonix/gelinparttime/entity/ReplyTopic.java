/*
 * Same eight String fields as Dialogue: member account, name, remark, ParentID and create and
 * modify dates.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：ReplyTopic
 */

public class ReplyTopic {

    public String ID;
    public String MemberAccountID;
    public String MemberAccountName;
    public String CreateDate;
    public String Name;
    public String Remark;
    public String ParentID;
    public String ModifyDate;
}
