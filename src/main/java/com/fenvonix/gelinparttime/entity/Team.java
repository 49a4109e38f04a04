/*
 * Serializable record of a team: name, image, slogan, place names, category and PeopleNumber, all
 * as text.
 */
package com.fenvonix.gelinparttime.entity;

import java.io.Serializable;

/**
 * 类：Team
 */

public class Team implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ID;
    public String CreateDate;
    public String Name;
    public String Image;
    public String Slogan;
    public String ProvinceName;
    public String CityName;
    public String DistrictName;
    public String TeamCategoryName;
    public String Remark;
    public String PeopleNumber;

    /**
     * Starts as the empty string, so it is not null unless set to null.
     */
    public String Members = "";
}
