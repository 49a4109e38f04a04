/*
 * One entry by a member account, with a ParentID and create and modify dates; ReplyTopic has the
 * same eight String fields.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：Dialogue
 */

public class Dialogue {

    public String ID;
    public String MemberAccountID;
    public String MemberAccountName;
    public String CreateDate;
    public String Name;
    public String Remark;
    public String ParentID;
    public String ModifyDate;
}
