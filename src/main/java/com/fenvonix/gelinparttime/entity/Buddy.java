/*
 * Public String fields for one item tied to a team or member account, with category and property
 * ID-name pairs and dates. Praise and CommentTimes are also text, so parse them before any
 * arithmetic.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：Buddy
 */

public class Buddy {

    public String ID;
    public String Name;
    public String TeamOrMemberAccountID;
    public String CreateDate;
    public String Remark;
    public String ModifyDate;
    public String TreamOrMemberAccountName;
    public String HotMessageCategoryID;
    public String HotMessageCategoryName;
    public String HotMessagePropertyID;
    public String HotMessagePropertyName;
    // 点赞数
    public String Praise;
    // 评论数
    public String CommentTimes;
}
