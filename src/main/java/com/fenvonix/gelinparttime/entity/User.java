/*
 * Holds a user's ID, names, image and province, city and district IDs as Strings.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：User
 */

public class User {

    public String ID;
    public String Name;
    public String Image;
    public String NickName;
    public String ProvinceID;
    public String CityID;
    public String DistrictID;
}
