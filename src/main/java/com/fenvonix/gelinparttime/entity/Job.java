/*
 * Plain holder for one job row; every field is public and read directly, and all values except
 * CompositeScore are text.
 */
package com.fenvonix.gelinparttime.entity;

/**
 * 类：Job
 * One row of a job list, as the server sends it; isCheck is only the list's checkbox state.
 */
public class Job {

    public String ID;
    public String Name;
    public String Money;
    public String PayUnitName;
    public String CompanyName;
    public String CreateDate;
    public String PageView;
    public String DistrictName;
    public String Distance;
    public String JobCategoryName;
    public Integer CompositeScore;

    public boolean isCheck;
}
