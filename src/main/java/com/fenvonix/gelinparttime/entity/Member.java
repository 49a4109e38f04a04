/*
 * Holds a member's ID, image, name and remark as public Strings.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：Member
 */

public class Member {

    public String ID;
    public String Image;
    public String Name;
    public String Remark;
}
